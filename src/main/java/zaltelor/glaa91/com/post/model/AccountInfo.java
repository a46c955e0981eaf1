/*
 * Holds one user's profile: names, nickname, avatar, email, phone, a numeric level and two tokens,
 * each reached through a plain getter and setter pair with no checks or conversion.
 */
package zaltelor.glaa91.com.post.model;

public class AccountInfo {
    /**
     * firstName, lastName and email start as null, while nickname, avatar and phone start as empty
     * strings, so callers reading an unset name or email must handle null.
     */
    private String firstName, lastName, nickname = "", avatar = "", email , phone = "";
    /**
     * Boxed, so setLevel(null) is accepted and getLevel then returns null instead of the starting
     * 0.
     */
    private Integer level = 0;
    /** Google id token of a Google login, and the messaging token for notifications. */
    private String token, fcmToken;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getEmail() {
        return email;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getNickname() {
        return nickname;
    }

    public Integer getLevel() {
        return level;
    }

    public String getPhone() {
        return phone;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
