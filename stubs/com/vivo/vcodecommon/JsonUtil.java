package com.vivo.vcodecommon;

import com.vivo.vcodeimpl.net.RequestConfigDto;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Stand-in for the usage tracker SDK's JSON helper: a request body as a JSON object of its public
 * instance fields (null ones left out).
 */
public class JsonUtil {
    public static String requestConfigDto2json(RequestConfigDto dto) {
        JSONObject json = new JSONObject();
        try {
            for (Field field : dto.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    json.putOpt(field.getName(), JSONObject.wrap(field.get(dto)));
                }
            }
        } catch (IllegalAccessException | JSONException e) {
            return null;
        }
        return json.toString();
    }
}
