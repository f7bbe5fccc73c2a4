package tech.jianyue.auth;

/**
 * Stand-in for the Auth library's callback (see {@link Auth}). {@code with} (141 WeChat, 142 Weibo,
 * 143 QQ) and {@code action} (what the caller set) tell the callbacks what the answer is for.
 */
public abstract class AuthCallback {

    protected int with;
    protected int action;

    public abstract void onSuccessForLogin(UserInfoForThird info);

    public abstract void onSuccessForShare();

    public abstract void onSuccessForPay(String code, String result);

    public abstract void onSuccessForRouse(String code, String result);

    public abstract void onCancel();

    public abstract void onFailed(String code, String msg);
}
