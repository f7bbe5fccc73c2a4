package tech.jianyue.auth;

/** Stand-in for the Auth library's third-party user (see {@link Auth}); no sign-in here produces one. */
public class UserInfoForThird {

    public String fromId;
    public String aToken;
    public String uid;
    public String code;
}
