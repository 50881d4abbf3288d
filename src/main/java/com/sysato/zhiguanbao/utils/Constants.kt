/*
 * Shared constants: string keys for intent extras, stored settings and the database name, integer
 * request codes for activities started for a result, two UUID strings and a timeout value. Each is
 * a plain val, not const, so it is read through a getter on the object.
 */
package com.sysato.zhiguanbao.utils

object Constants {


    /**
     * 是否真正开始工作
     */
    val START_STATUS = "start_status"

    val SAVE_PASSWORD = "save_password"

    val SP_NAME = "sp_name"

    /**
     * Both UUID strings use the standard hyphenated 128-bit form, so java.util.UUID.fromString can
     * parse them.
     */
    val SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb"

    val UUID = "0000ffe1-0000-1000-8000-00805f9b34fb"

    /**
     * Declared as Long so it can be passed straight to parameters of type long.
     */
    val TIME_OUT: Long = 5000
    val MAC = "mac"
    val NAME = "name"
    val SN = "sn"

    /**
     * Request codes 1, 100 to 105 and 111 to 114 are all distinct, and none equals the 11 or 12
     * used by AppUtil.openSetting, so one onActivityResult can tell every result apart.
     */
    val REQUEST_ENABLE_BT = 1

    //跳到新增页面
    val TO_ADD_ACTIVITY = 100


    val DEVICE_INFO_MODEL = "device_info_model"

    val BLUETOOTHDEVICE = "bluetoothdevice"

    //设备信息

    val RSSI = "rssi"


    //用来设置设备信息页面传递value值
    val TO_SET_ACTIVITY = 101

    val SNKEY = "snKey"

    val CHANNEL = "channel"

    val TO_PLAN_SET_ACTIVITY = 102

    val TIME = "time"
    val VOLUME = "volume"

    val POSITION = "position"

    val ADD_PLAN = 103

    val PLAN_SET_TYPE = "plan_set_type"

    val ISDELETE = "is_delete"

    val SET_PLAN = 104

    //跳到修改标定活动
    val TO_FLOW_ACT = 105

    val VER = "ver"

    val GROUPS = "groups"


    val TO_DEVICE_DETAIL = 111

    val TO_GROUP_ACT = 112

    val NICK = "nick"

    val DATABASE_NAME = "zhiguanbao_db"

    val IS_EDIT = "is_edit"

    val FLOWER_NAME = "flower_name"

    //调节臂数量
    val DJ_NUM = "dj_num"

    //每条调节臂单次流量
    val SINGLE_DJ_VOLUME = "single_dj_volume"

    //当前流夹序号
    val NOW_ARROW_NUM = "current_arrow_num"

    //当前流夹时间
    val START_TIME = ""

    //跳转到添加方案页面
    val TO_ADD_PLAN_ACT = 113
    val FLOW_VALUE = "flow_value"
    val TO_FLOWER_POT_SET = 114
    val TYPE = "type"

}
