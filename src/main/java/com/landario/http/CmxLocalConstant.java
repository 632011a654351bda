/*
 * Holds the two server base URLs, the endpoint paths and the form parameter names that
 * CmxLocalManager uses to build request bodies.
 */
package com.landario.http;

public interface CmxLocalConstant
{
    String RUVIE = "https://www.homecloud.example";

    String RUVIE_OLD = "http://legacy.homeserver.example";

    /**
     * Each path starts with "/", so Retrofit resolves it from the host root of the base URL.
     */
    String API_LOGIN_MANIFEST = "/app/login/manifest.php";

    String API_LOGIN_RUVIE = "/app/login/ruvie_new.php";

    String API_LOGIN_TYPE = "/app/login/type_new.php";

    String API_PUSH_DELETE = "/app/push/delete.php";

    String API_PUSH_IS_ENABLED = "/app/push/is_enabled.php";

    String API_PUSH_SET_ENABLED = "/app/push/set_enabled.php";

    String PARAM_OS_CODE_DEFAULT = "1";

    String PARAM_CODE = "code";

    String PARAM_USER_ID = "user_id";

    String PARAM_PASSWORD = "password";

    String PARAM_DEVICE_TOKEN = "device_token";

    String PARAM_DEVICE_ID = "device_id";

    String PARAM_LANG_CODE = "lang_code";

    String PARAM_OS_CODE = "os_code";

    String PARAM_ENABLED = "enabled";

    String PARAM_RESPONSE_OK = "E0000";
}
