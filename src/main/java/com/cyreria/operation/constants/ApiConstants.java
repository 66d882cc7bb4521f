/*
 * Builds the server endpoint URLs, each from the base returned by url() plus a path. url() picks
 * the release or debug host from the static flag sRelease. The session methods call url() on every
 * call, so they follow the flag at the time of the call. The public String fields are computed
 * once when the class loads, and again only when release() runs. Session methods put the id in the
 * path as ;JSESSIONID= before any query string, and most add __ajax=true and/or mobileLogin=true.
 */
package com.cyreria.operation.constants;

@Deprecated
public class ApiConstants {
    /**
     * Unlike the other members, this is a bare action name with no host or path, and it is not
     * built from url().
     */
    public static final String REGISTER_USER = "saveNewUser";
    /**
     * Starts true. It is declared before the URL fields below, so static initialization has
     * already set it when those fields call url(), and they begin on the release host.
     */
    private static boolean sRelease = true;
    private static final String URL_DEBUG = "http://192.168.1.111";
    private static final String URL_RELEASE = "http://203.0.113.10";
    private static final String URL_TAIL = ":8080/jeego/";
    /**
     * Switches the host and rebuilds each of the six stored URL fields. Those fields copy url()
     * only once, so without these reassignments they would keep the old host. A new URL field must
     * be reassigned here as well as declared.
     */
    public static void release(boolean release) {
        // Must come before the reassignments, because each of them calls url() and has to see the
        // new flag.
        sRelease = release;
        VERIFY_MOB_GET = url() + "getMbCode";
        VERIFY_MOB_SET = url() + "setMbCode";
        VERIFY_MOB_CHECK = url() + "checkMbCode";
        PASSWORD_MODIFY = url() + "modifyPassword";
        DICT_TYPE_GET = url() + "findDictByType";
        METHOD_VERIFY = url() + "servlet/validateCodeServlet";
    }
    /**
     * For session id abc this yields base + a/login;JSESSIONID=abc?__ajax=true&mobileLogin=true&.
     * The trailing & lets the caller append more query parameters directly.
     */
    public static String urlLogin(String sessionId) {
        return url() + "a/login;JSESSIONID=" + sessionId
                + "?__ajax=true&mobileLogin=true&";
    }
    /**
     * Same pattern as login but without the trailing &, so any appended parameter would need its
     * own separator.
     */
    public static String urlLogout(String sessionId) {
        return url() + "a/logoutapp;JSESSIONID=" + sessionId
                + "?__ajax=true&mobileLogin=true";
    }
    /**
     * These hold whatever url() returned when last set. Reads made before and after a
     * release(false) call give different hosts.
     */
    public static String VERIFY_MOB_GET = url() + "getMbCode";
    public static String VERIFY_MOB_SET = url() + "setMbCode";
    public static String VERIFY_MOB_CHECK = url() + "checkMbCode";
    public static String PASSWORD_MODIFY = url() + "modifyPassword";
    public static String DICT_TYPE_GET = url() + "findDictByType";
    public static String METHOD_VERIFY = url()
            + "servlet/validateCodeServlet";
    /**
     * This method, the next three, and urlUserMeterEditVersion, urlPowerOrMeterBy, urlWorkLogEdit
     * and urlPowerWorkList add no query string, only the JSESSIONID path parameter.
     */
    public static String editUserName(String sessionId) {
        return url() + "a/api/oa/editUserName;JSESSIONID=" + sessionId;
    }
    public static String updateUserInfo(String sessionId) {
        return url() + "a/api/oa/user/updateUserInfo;JSESSIONID="
                + sessionId;
    }
    public static String updateUserInformation(String sessionId) {
        return url() + "a/api/oa/updateUserInformation;JSESSIONID="
                + sessionId;
    }
    // 获取应用信息
    public static String urlApplicationInfoGet(String sessionId) {
        // Unlike the a/ paths, this one sits directly under the base, like the getMbCode field
        // URLs.
        return url() + "getAppInfo;JSESSIONID=" + sessionId;
    }
    /*
     * 采集点接口
     */
    public static String urlUserPowerList(String sessionId) {
        // The query carries only mobileLogin=true and ends with &, as in the next two methods.
        return url() + "a/api/users/userPower/list;JSESSIONID=" + sessionId
                + "?mobileLogin=true&";
    }
    public static String urlUserPowerFindList(String sessionId) {
        return url() + "a/api/users/userPower/findList;JSESSIONID="
                + sessionId + "?mobileLogin=true&";
    }
    public static String urlConcentratorList(String sessionId) {
        return url() + "a/app/useJzq/list;JSESSIONID=" + sessionId
                + "?mobileLogin=true&";
    }
    public static String urlUserCldDelete(String sessionId) {
        // Ends without &, whereas urlUseCldEdit and urlUserCldList end with one. Code that appends
        // parameters must know which form it got.
        return url() + "a/app/useCld/deletecld;JSESSIONID=" + sessionId
                + "?__ajax=true&mobileLogin=true";
    }
    public static String urlUseCldEdit(String sessionId) {
        return url() + "a/app/useCld/editcld;JSESSIONID=" + sessionId
                + "?__ajax=true&mobileLogin=true&";
    }
    public static String urlUserCldEditJSON(String sessionId) {
        return url() + "a/app/useCld/editcldJson;JSESSIONID=" + sessionId
                + "?__ajax=true&mobileLogin=true";
    }
    public static String urlUserCldList(String sessionId) {
        return url() + "a/app/useCld/list;JSESSIONID=" + sessionId
                + "?__ajax=true&mobileLogin=true&";
    }
    public static String urlAmmeterList(String sessionId) {
        return url() + "a/app/useDnb/list;JSESSIONID=" + sessionId
                + "?__ajax=true&mobileLogin=true&";
    }
    public static String urlPowerUserSave(String sessionId) {
        return url() + "a/api/users/userPowerUser/save;JSESSIONID="
                + sessionId + "?__ajax=true&mobileLogin=true";
    }
    public static String urlPowerUserDelete(String sessionId) {
        return url() + "a/api/users/userPowerUser/delete;JSESSIONID="
                + sessionId + "?__ajax=true&mobileLogin=true";
    }
    public static String urlPowerUserModify(String sessionId) {
        return url() + "a/api/users/userPowerUser/modify;JSESSIONID="
                + sessionId + "?__ajax=true&mobileLogin=true";
    }
    public static String urlPowerUserList(String sessionId) {
        return url() + "a/api/users/userPowerUser/list;JSESSIONID="
                + sessionId + "?__ajax=true&mobileLogin=true";
    }
    public static String urlContactSave(String sessionId) {
        return url() + "a/api/users/oaContacts/saveContacts;JSESSIONID="
                + sessionId + "?__ajax=true&mobileLogin=true";
    }
    public static String urlContactDelete(String sessionId) {
        return url() + "a/api/users/oaContacts/deleteContacts;JSESSIONID="
                + sessionId + "?__ajax=true&mobileLogin=true";
    }
    public static String urlContactUpdate(String sessionId) {
        return url() + "a/api/users/oaContacts/updateContacts;JSESSIONID="
                + sessionId + "?__ajax=true&mobileLogin=true";
    }
    public static String urlContactList(String sessionId) {
        return url() + "a/api/users/oaContacts/findAllContacts;JSESSIONID="
                + sessionId + "?__ajax=true&mobileLogin=true";
    }
    public static String urlUserPointSave(String sessionId) {
        return url() + "a/api/users/userPoint/save;JSESSIONID=" + sessionId
                + "?__ajax=true&mobileLogin=true";
    }
    public static String urlUserPointDelete(String sessionId) {
        return url() + "a/api/users/userPoint/delete;JSESSIONID=" + sessionId
                + "?__ajax=true&mobileLogin=true";
    }
    public static String urlUserPointList(String sessionId) {
        return url() + "a/api/users/userPoint/list;JSESSIONID=" + sessionId
                + "?__ajax=true&mobileLogin=true&";
    }
    public static String urlUserPointListByPowerId(String sessionId) {
        return url() + "a/api/users/userPoint/findListByPowerId;JSESSIONID="
                + sessionId + "?__ajax=true&mobileLogin=true&";
    }
    public static String urlUserPowerLineSave(String sessionId) {
        return url() + "a/api/users/userPowerLine/save;JSESSIONID="
                + sessionId + "?__ajax=true&mobileLogin=true";
    }
    public static String urlUserPowerLineDelete(String sessionId) {
        return url() + "a/api/users/userPowerLine/delete;JSESSIONID="
                + sessionId + "?__ajax=true&mobileLogin=true";
    }
    public static String urlUserPowerLineShow(String sessionId) {
        return url() + "a/api/users/userPowerLine/show;JSESSIONID=" + sessionId
                + "?__ajax=true&mobileLogin=true";
    }
    public static String urlUserPowerLineList(String sessionId) {
        return url() + "a/api/users/userPowerLine/list;JSESSIONID="
                + sessionId + "?__ajax=true&mobileLogin=true";
    }

    /*
     * 集中器的接口(老的接口)
     */
    @Deprecated
    public static String urlUserJzqSave(String sessionId) {
        // urlUserJzqSave2 builds the concentrator save URL on a/api/users/userPower/save, not on
        // a/app/useJzq.
        return url() + "a/app/useJzq/savejzq;JSESSIONID=" + sessionId
                + "?__ajax=true&mobileLogin=true";
    }
    public static String urlUserJzqDelete(String sessionId) {
        return url() + "a/app/useJzq/deletejzq;JSESSIONID=" + sessionId
                + "?__ajax=true&mobileLogin=true";
    }
    public static String urlUserJzqEdit(String sessionId) {
        return url() + "a/app/useJzq/editjzq;JSESSIONID=" + sessionId
                + "?__ajax=true&mobileLogin=true&";
    }

    /*
     * 集中器接口(新接口)
     */

    public static String urlUserJzqSave2(String sessionId) {
        // Shares the userPower path with urlUserPowerList and urlUserPowerDelete; only the last
        // segment differs.
        return url() + "a/api/users/userPower/save;JSESSIONID=" + sessionId
                + "?__ajax=true&mobileLogin=true";
    }
    /*
     * 采集点接口
     */
    public static String urlUserPowerDelete(String sessionId) {
        return url() + "a/api/users/userPower/delete;JSESSIONID="
                + sessionId + "?__ajax=true&mobileLogin=true";
    }
    /*
     * 抄表接口
     */
    public static String urlMeterRead(String sessionId) {
        // Ends with & so the caller's query parameters can follow directly.
        return url() + "a/api/users/userPoint/readMeter;JSESSIONID="
                + sessionId + "?__ajax=true&mobileLogin=true&";
    }

    /*
     * 参数接口
     */
    public static String urlPowerParamSave(String sessionId) {
        return url() + "a/api/users/userPowerParm/save;JSESSIONID=" + sessionId
                + "?__ajax=true&mobileLogin=true";
    }
    public static String urlPowerParamGet(String sessionId) {
        return url() + "a/api/users/userPowerParm/mList;JSESSIONID="
                + sessionId + "?__ajax=true&mobileLogin=true";
    }
    /*
     * 更新表计版本
     */
    public static String urlUserMeterEditVersion(String sessionId) {
        return url() + "a/api/users/userMeter/editMeterVer;JSESSIONID="
                + sessionId;
    }
    /*
     * 新增表计
     */
    public static String urlUserMeterSave(String sessionId) {
        return url() + "a/api/users/userMeter/save;JSESSIONID="
                + sessionId + "?__ajax=true&mobileLogin=true&";
    }
    /*
     * 查询表计
     */
    public static String urlUserMeterList(String sessionId) {
        return url() + "a/api/users/userMeter/list;JSESSIONID="
                + sessionId + "?__ajax=true&mobileLogin=true&";
    }
    /*
     * 获取表计
     */
    public static String urlUserMeterGetMeter(String sessionId) {
        return url() + "a/api/users/userMeter/getMeter;JSESSIONID="
                + sessionId + "?__ajax=true&mobileLogin=true&";
    }

    /*
     * 不在线的表计
     */
    public static String urlUserMeterOfflineList(String sessionId) {
        return url() + "a/api/users/userMeter/getBadMeter;JSESSIONID="
                + sessionId + "?__ajax=true&mobileLogin=true&";
    }
    /*
     * 查询采集点或电表
     */
    public static String urlPowerOrMeterBy(String sessionId) {
        return url() + "a/api/users/power/findPowerOrMetterBy;JSESSIONID="
                + sessionId;
    }

    /*
     * 施工工作日志
     */
    // 上传日志
    public static String urlUploadWorkLog(String sessionId) {
        return url() + "a/api/users/userWorkList/editWorkList;JSESSIONID=" + sessionId
                + "?__ajax=true&mobileLogin=true&";
    }

    // 编辑工作日志
    public static String urlWorkLogEdit(String sessionId) {
        return url() + "a/api/users/editPowerWorkList;JSESSIONID=" + sessionId;
    }
    // 查询工作日志列表
    public static String urlPowerWorkList(String sessionId) {
        return url() + "a/api/users/findPowerWorkLists;JSESSIONID="
                + sessionId;
    }

    /**
     * Base for every endpoint: the chosen host plus URL_TAIL. Paths are appended without a leading
     * slash, so URL_TAIL must keep its closing slash.
     */
    public static String url() {
        if (sRelease)
            return URL_RELEASE + URL_TAIL;
        return URL_DEBUG + URL_TAIL;
    }
}
