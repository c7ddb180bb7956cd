/*
 * Copies a fixed set of keys from a JSON result object into public string fields through
 * parseJson, and toString writes them back out as key=value pairs for logging or display.
 */
package com.upyun.api;

import org.json.JSONObject;

/**
 * UpYun返回结果类，当访问成功时，一些有用的信息
 */
public class ResultInfo {
    public String message;
    public String sign;
    public String code;
    /**
     * JSON keys use hyphens, such as "image-type", so the fields that hold them use underscores
     * instead.
     */
    public String image_type;
    public String time;

    public String image_height;
    public String image_frames;
    public String image_width;
    public String url;

    /**
     * JSONObject 构造成 ResultInfo
     * @param obj 返回结果的json对象
     * @return 返回 ResultInfo，obj 为 null 时返回 null
     */
    public static ResultInfo parseJson(JSONObject obj) {
        if (obj == null) return null;

        ResultInfo ri = new ResultInfo();
        // optString gives an empty string for a missing key and the text form of a non-string
        // value, so a parsed object never has null fields.
        ri.message = obj.optString("message");
        ri.sign = obj.optString("sign");
        ri.code = obj.optString("code");
        ri.image_type = obj.optString("image-type");
        ri.time = obj.optString("time");
        ri.image_height = obj.optString("image-height");
        ri.image_frames = obj.optString("image-frames");
        ri.image_width = obj.optString("image-width");
        ri.url = obj.optString("url");

        return ri;
    }

    @Override
    public String toString() {
        // Each pair ends with ";", including the last; fields left unset on an object built
        // directly print as "null".
        StringBuffer sb = new StringBuffer();

        sb.append("message=").append(message).append(";");
        sb.append("sign=").append(sign).append(";");
        sb.append("code=").append(code).append(";");
        sb.append("image-type=").append(image_type).append(";");
        sb.append("time=").append(time).append(";");
        sb.append("image-height=").append(image_height).append(";");
        sb.append("image-frames=").append(image_frames).append(";");
        sb.append("image-width=").append(image_width).append(";");
        sb.append("url=").append(url).append(";");

        return sb.toString();
    }
}
