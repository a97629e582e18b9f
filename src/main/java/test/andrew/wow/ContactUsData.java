package test.andrew.wow;

import java.util.ArrayList;

/**
 * The "data" of the contact-us load reply: the contact text as HTML and the query types the form
 * offers.
 */
public class ContactUsData {

    public String html;
    public ArrayList<QueryTypeObject> query_types = new ArrayList<>();

    public ContactUsData() {
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public ArrayList<QueryTypeObject> getQueryTypes() {
        return query_types;
    }

    public void setQueryTypes(ArrayList<QueryTypeObject> query_types) {
        this.query_types = query_types;
    }
}
