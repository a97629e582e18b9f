package test.andrew.wow;

/**
 * Reply of the profile update (UpdateUserInfo): {"success", "message", "error_code", "data"}, data
 * being the updated user with its (possibly new) mobile_access_token.
 */
public class UserInfoMainObject {

    public UserData data;

    public UserData getData() {
        return data;
    }

    public void setData(UserData data) {
        this.data = data;
    }
}
