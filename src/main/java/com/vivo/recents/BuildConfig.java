package com.vivo.recents;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.vivo.recents";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "xxxhdpiRatio_20_9Fold_rom_15_0DemesticAndroid_35";
  public static final int VERSION_CODE = 1501000250;
  public static final String VERSION_NAME = "15.1.0.250";
  public static final String FLAVOR_area = "demestic";
  public static final int MODEL1 = 1;
  public static final int MODEL2 = 2;
  public static final int MODEL3 = 3;
  public static final int MODEL4 = 4;
  public static final int MODEL5 = 5;
  public static final String FLAVOR_platform = "android_35";
  public static final String FLAVOR_ratio = "ratio_20_9";
  public static final String FLAVOR_resoultion = "xxxhdpi";
  public static final String FLAVOR_romVersion = "fold_rom_15_0";
  public static final boolean FRAME_DETECTOR_ENABLE = true;
  public static final int CUR_MODEL = 100;
  public static final int VMODEL3 = 30;
  public static final int CUR_VMODEL = 100;
  public static final int VMODEL0_1 = 1;
  public static final int VMODEL1 = 10;
  public static final int VMODEL2 = 20;
  public static final int VMODEL4 = 40;
  public static final int VMODEL5 = 50;
}
