/*
 * Collects role attributes straight into a map keyed by the upload API's field names, so the form
 * can be posted as it is once the token is added. Setting a field again replaces its value, and
 * fields never set are simply absent from the form.
 */
package com.cylanex.sdk.open.data;

import java.util.HashMap;
import java.util.Map;

/** 角色信息，按上传接口的字段名保存 */
public class RoleBody {
    private final Map<String, String> fields = new HashMap<String, String>();

    public void setServerId(String v) {
        fields.put("server_id", v);
    }

    public void setServerName(String v) {
        fields.put("server_name", v);
    }

    public void setRoleId(String v) {
        fields.put("role_id", v);
    }

    public void setRoleName(String v) {
        fields.put("role_name", v);
    }

    public void setRoleLevel(String v) {
        fields.put("role_level", v);
    }

    public void setRoleVipLevel(String v) {
        fields.put("role_vip_level", v);
    }

    public void setRoleGold(String v) {
        fields.put("role_gold", v);
    }

    public void setRoleDiamond(String v) {
        fields.put("role_diamond", v);
    }

    public void setRoleProfession(String v) {
        fields.put("role_profession", v);
    }

    public void setReincarnationLevel(String v) {
        fields.put("reincarnation_level", v);
    }

    public void setCombat(String v) {
        fields.put("combat", v);
    }

    public void setExtend(String v) {
        fields.put("extend", v);
    }

    /** 上传用的表单（副本） */
    public Map<String, String> toForm() {
        // Returning a copy lets YCSDKApi add the token without touching this body, so the same
        // RoleBody can be uploaded again.
        return new HashMap<String, String>(fields);
    }
}
