package test.andrew.wow;

/**
 * The signed-in user: "data" of the stored login reply (UserMainObject.data) and of the profile
 * update reply (UserInfoMainObject.data). The fields are the JSON keys. The screens read the same
 * values under several names; the extra getters below are those names (uId/id = user_id,
 * accessToken/token = mobile_access_token, uName/name = u_name, profileInfos = profile_infos).
 */
public class UserData {

    public int user_id;
    public String user_name;
    public String u_name;
    public String role_type;
    public String role_name;
    public int province_id;
    public int district_id;
    public int town_id;
    public int profile_status;
    public String mobile_access_token;
    public ProfileInfo profile_infos;

    public int getUserId() {
        return user_id;
    }

    public void setUserId(int user_id) {
        this.user_id = user_id;
    }

    public int getUId() {
        return user_id;
    }

    public int getId() {
        return user_id;
    }

    public String getUserName() {
        return user_name;
    }

    public void setUserName(String user_name) {
        this.user_name = user_name;
    }

    public String getUName() {
        return u_name;
    }

    public String getName() {
        return u_name;
    }

    public String getRoleType() {
        return role_type;
    }

    public String getRole() {
        return role_type;
    }

    public String getRoleName() {
        return role_name;
    }

    public int getProvinceId() {
        return province_id;
    }

    public int getDistrictId() {
        return district_id;
    }

    public int getTownId() {
        return town_id;
    }

    public int getProfileStatus() {
        return profile_status;
    }

    public void setProfileStatus(int profile_status) {
        this.profile_status = profile_status;
    }

    /** "I am home" marks the user as located: the same profile_status that the dashboard reads. */
    public void setIAmHome(int profile_status) {
        this.profile_status = profile_status;
    }

    public String getMobileAccessToken() {
        return mobile_access_token;
    }

    public void setMobileAccessToken(String mobile_access_token) {
        this.mobile_access_token = mobile_access_token;
    }

    public String getAccessToken() {
        return mobile_access_token;
    }

    public String getToken() {
        return mobile_access_token;
    }

    public ProfileInfo getProfileInfos() {
        return profile_infos;
    }

    public void setProfileInfos(ProfileInfo profile_infos) {
        this.profile_infos = profile_infos;
    }
}
