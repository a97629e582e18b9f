package test.andrew.wow;

/**
 * The login reply, stored whole after a successful login and read back by every screen that sends
 * the user id and access token: {"success":..,"message":..,"data":{...the user...}}.
 */
public class UserMainObject {

    public UserData data;

    public UserData getData() {
        return data;
    }

    public void setData(UserData data) {
        this.data = data;
    }
}
