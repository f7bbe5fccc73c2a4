package com.garrator.stubserver;

/**
 * Where the backend stand-in listens, for the stand-ins of SDKs that talk to it (Qiniu, AMap search,
 * Easemob). The address is the app's one setting, {@code com.garrator.sugermarry.data.Configs.BASE_URL},
 * read reflectively because the stubs module cannot depend on the app.
 */
public final class Backend {

    private Backend() {
    }

    /** The app's {@code Configs.BASE_URL}, for example {@code "http://127.0.0.1:18080/"}. */
    public static String url() {
        try {
            return (String) Class.forName("com.garrator.sugermarry.data.Configs").getField("BASE_URL").get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("com.garrator.sugermarry.data.Configs.BASE_URL is not there", e);
        }
    }
}
