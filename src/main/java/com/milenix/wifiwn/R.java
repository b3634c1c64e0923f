package com.milenix.wifiwn;

public final class R {
  private R() {
  }

  public static final class color {
    public static int black = 0x7f020002;

    public static int purple_200 = 0x7f020007;

    public static int purple_500 = 0x7f020008;

    public static int purple_700 = 0x7f020009;

    public static int teal_200 = 0x7f02000a;

    public static int teal_700 = 0x7f02000b;

    public static int white = 0x7f02000e;

    private color() {
    }
  }

  public static final class drawable {
    public static int highpower = 0x7f040001;

    public static int ic_launcher_background = 0x7f040008;

    public static int ic_launcher_foreground = 0x7f040009;

    public static int ic_more_selected = 0x7f04000a;

    public static int ic_more_unselected = 0x7f04000b;

    public static int ic_security_shield = 0x7f04000c;

    public static int internt = 0x7f04000d;

    public static int jian = 0x7f040023;

    public static int locafail = 0x7f04000e;

    public static int local = 0x7f04000f;

    public static int logo1x = 0x7f040010;

    public static int numbeinet = 0x7f04001e;

    public static int safe = 0x7f04001f;

    public static int saomiao = 0x7f040020;

    public static int sucess = 0x7f040021;

    public static int wifi_logo = 0x7f040022;

    public static int wifi_signal_0 = 0x7f040024;

    public static int wifi_signal_1 = 0x7f040025;

    public static int wifi_signal_2 = 0x7f040026;

    public static int wifi_signal_3 = 0x7f040027;

    public static int wifi_signal_4 = 0x7f040028;

    private drawable() {
    }
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f080000;

    public static int ic_launcher_round = 0x7f080001;

    private mipmap() {
    }
  }

  public static final class string {
    public static int app_name = 0x7f090001;

    public static int device_detail = 0x7f09000d;

    public static int device_list = 0x7f09000e;

    public static int leak_detection = 0x7f090012;

    public static int more = 0x7f09004c;

    public static int network_diagnosis = 0x7f09004e;

    public static int speed_test = 0x7f090053;

    public static int wifi_list = 0x7f09005d;

    private string() {
    }
  }

  public static final class style {
    public static int Theme_Wifi = 0x7f0a000a;

    private style() {
    }
  }

  public static final class xml {
    public static int backup_rules = 0x7f0c0000;

    public static int data_extraction_rules = 0x7f0c0001;

    public static int network_security_config = 0x7f0c0002;

    private xml() {
    }
  }
}
