/*
 * Holds pairs of tunable duration and bounce floats for four movement cases. Each value is read
 * once from a system property when the class is first loaded, with the quoted literal passed as
 * the default.
 */
package com.vivo.recents.views;

import com.vivo.recents.util.SystemProperties;

public class ParameterUtils {
    public static final String TAG = "ParameterUtils";

    /**
     * Float.parseFloat accepts the trailing f in defaults such as "0.3f". A property value that
     * does not parse throws during class initialisation, so the first access to any field fails.
     */
    public static float rightMoveNoFinal_duration1 = Float.parseFloat(SystemProperties.get("recents.right_move_no_final.duration1", "0.3f"));
    public static float rightMoveNoFinal_bounce1 = Float.parseFloat(SystemProperties.get("recents.right_move_no_final.bounce1", "0.35f"));
    public static float rightMoveNoFinal_duration2 = Float.parseFloat(SystemProperties.get("recents.right_move_no_final.duration2", "0.6f"));
    public static float rightMoveNoFinal_bounce2 = Float.parseFloat(SystemProperties.get("recents.right_move_no_final.bounce2", "0.01f"));

    /**
     * The fields are public and not final, so other code can overwrite them after loading; nothing
     * here reads the properties again.
     */
    public static float leftMoveNormal_duration1 = Float.parseFloat(SystemProperties.get("recents.left_move_normal.duration1", "0.28f"));
    public static float leftMoveNormal_bounce1 = Float.parseFloat(SystemProperties.get("recents.left_move_normal.bounce1", "1f"));
    public static float leftMoveNormal_duration2 = Float.parseFloat(SystemProperties.get("recents.left_move_normal.duration2", "0.7f"));
    public static float leftMoveNormal_bounce2 = Float.parseFloat(SystemProperties.get("recents.left_move_normal.bounce2", "0.01f"));

    /**
     * The left-move centre defaults match the left-move normal ones; only the property keys
     * differ.
     */
    public static float leftMoveCenter_duration1 = Float.parseFloat(SystemProperties.get("recents.left_move_center.duration1", "0.28f"));
    public static float leftMoveCenter_bounce1 = Float.parseFloat(SystemProperties.get("recents.left_move_center.bounce1", "1f"));
    public static float leftMoveCenter_duration2 = Float.parseFloat(SystemProperties.get("recents.left_move_center.duration2", "0.7f"));
    public static float leftMoveCenter_bounce2 =  Float.parseFloat(SystemProperties.get("recents.left_move_center.bounce2", "0.01f"));

    public static float rightMoveFinalMoreThanTwo_duration1 = Float.parseFloat(SystemProperties.get("recents.right_move_final_more_than_two.duration1", "0.34f"));
    public static float rightMoveFinalMoreThanTwo_bounce1 = Float.parseFloat(SystemProperties.get("recents.right_move_final_more_than_two.bounce1", "0.9f"));
    public static float rightMoveFinalMoreThanTwo_duration2 = Float.parseFloat(SystemProperties.get("recents.right_move_final_more_than_two.duration2", "0.65f"));
    public static float rightMoveFinalMoreThanTwo_bounce2 =  Float.parseFloat(SystemProperties.get("recents.right_move_final_more_than_two.bounce2", "0.01f"));

}
