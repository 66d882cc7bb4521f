/*
 * String keys for concentrator settings: device info, master station addresses, virtual network
 * login, uplink parameters and terminal address. The value is the key text, and it does not always
 * match the constant name. Changing a value breaks matching against anything saved under the old
 * text.
 */
package com.cyreria.operation.constants;

/**
 * 集中器相关常量
 */

public class ConcentratorConstant {
    /**
     * DEFAULT_CONCENTRATOR and ID are separate keys. ID has the same text as
     * SkipConstant.KEY_CONCENTRATOR_ID, so both constants address the same entry.
     */
    public static final String DEFAULT_CONCENTRATOR = "default_concentrator";
    public static final String ID = "concentrator_id";

    /**
     * Unlike the snake_case keys here, this value is camelCase with an m prefix, so it must be
     * matched exactly.
     */
    public static final String CONFIG_CAPACITY_CODE = "mConfigCapacityCode";

    // 集中器设备信息
    public static final String HARDWARE_VERSION = "hardware_version";
    public static final String SOFTWARE_VERSION = "software_version";
    public static final String MANUFACTURER_CODE = "manufacturer_code";
    public static final String HARDWARE_RELEASE_DATE = "hardware_release_date";
    public static final String SOFTWARE_RELEASE_DATE = "software_release_date";

    // 主站地址信息
    public static final String MASTER_USED_IP = "master_used_ip";
    public static final String MASTER_USED_PORT = "master_used_port";
    public static final String MASTER_ALTERNATE_IP = "master_alternate_ip";
    public static final String MASTER_ALTERNATE_PORT = "master_alternate_port";
    public static final String MASTER_SMS_CENTER = "master_sms_center";
    public static final String MASTER_PHONE = "master_phone";
    public static final String MASTER_APN = "master_apn";

    // 虚拟网络
    public static final String VIRTUAL_NET_USERNAME = "virtual_network_username";
    /**
     * Both virtual network values spell out network in full, unlike the constant names.
     */
    public static final String VIRTUAL_NET_PASSWORD = "virtual_network_password";

    // 上行通信方式
    public static final String UPLINK_TYPE = "uplink_type";
    public static final String UPLINK_WORK_MODE = "uplink_work_mode";
    /**
     * The value drops "online" from the constant name, so lookups use uplink_time_frame.
     */
    public static final String UPLINK_ONLINE_TIME_FRAME = "uplink_time_frame";
    public static final String UPLINK_PARAM_DELAY = "uplink_param_delay";
    public static final String UPLINK_PARAM_HEARTBEAT_PERIOD = "uplink_param_heartbeat_period";
    public static final String UPLINK_PARAM_RETRY_COUNT = "uplink_param_retry_count";
    public static final String UPLINK_PARAM_RESPONSE_TIMEOUT = "uplink_param_response_timeout";
    public static final String UPLINK_PARAM_SEND_DELAY = "uplink_param_send_delay";
    /**
     * The value ends in _flag, although the constant name does not.
     */
    public static final String UPLINK_PARAM_NEED_CONFIRM = "uplink_param_need_confirm_flag";
    public static final String UPLINK_CLIENT_ONLINE_MODE = "uplink_client_online_mode";
    public static final String UPLINK_REDIAL_INTERVAL = "uplink_redial_interval";
    public static final String UPLINK_REDIAL_COUNT = "uplink_redial_count";
    public static final String UPLINK_IDLE_OFFLINE = "uplink_idle_offline";
    // 终端地址信息
    public static final String TERMINAL_IP = "terminal_ip";
    public static final String TERMINAL_SUBNET_MASK = "terminal_subnet_mask";
    public static final String TERMINAL_GATEWAY = "terminal_gateway";
    public static final String TERMINAL_MONITOR_PORT = "terminal_monitor_port";

    // 通信协议版本号
    public static final String COMMUNICATION_PROTOCOL = "communication_protocol";

}
