package test.andrew.wow;

/**
 * Reply of the contact-us load: the usual envelope plus its data.
 */
public class ContactUsMainObject {

    public boolean success;
    public String message;
    public String error_code;
    public ContactUsData data;

    public ContactUsData getData() {
        return data;
    }

    public void setData(ContactUsData data) {
        this.data = data;
    }
}
