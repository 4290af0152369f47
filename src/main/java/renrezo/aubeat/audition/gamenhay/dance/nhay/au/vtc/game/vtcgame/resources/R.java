package renrezo.aubeat.audition.gamenhay.dance.nhay.au.vtc.game.vtcgame.resources;

public final class R {

  private R() {}

  public static final class anim {
    private anim() {}
    public static final int focusview_show = 0x7f01001c;
  }

  public static final class attr {
    private attr() {}
    public static final int focus_fail_id = 0x7f0400f1;
    public static final int focus_focusing_id = 0x7f0400f2;
    public static final int focus_success_id = 0x7f0400f3;
  }

  public static final class bool {
    private bool() {}
    public static final int achievements_on = 0x7f050003;
    public static final int app_review_enabled = 0x7f050004;
    public static final int appsflyer_track_enabled = 0x7f050005;
    public static final int auto_login_enabled = 0x7f050006;
    public static final int billing_enabled = 0x7f050007;
    public static final int billing_test = 0x7f050008;
    public static final int branch_test_mode = 0x7f050009;
    public static final int crashlytics_enabled = 0x7f05000a;
    public static final int dev_mode = 0x7f05000b;
    public static final int device_token_enabled = 0x7f05000c;
    public static final int eula_show_enabled = 0x7f050010;
    public static final int gp_enabled = 0x7f050011;
    public static final int guest_enabled = 0x7f050012;
    public static final int guest_timeout_enabled = 0x7f050013;
    public static final int sn_extra_permission = 0x7f050015;
    public static final int web_screen_rotation_disabled = 0x7f050016;
    public static final int web_ui_enabled = 0x7f050017;
  }

  public static final class drawable {
    private drawable() {}
    public static final int app_banner = 0x7f08005c;
    public static final int app_icon = 0x7f08005d;
    public static final int btn_camera_all = 0x7f080060;
    public static final int btn_camera_all_click = 0x7f080061;
    public static final int btn_camera_cancel = 0x7f080062;
    public static final int btn_camera_ok = 0x7f080063;
    public static final int btn_flash_auto = 0x7f080068;
    public static final int btn_flash_off = 0x7f080069;
    public static final int btn_flash_on = 0x7f08006a;
    public static final int btn_flash_torch = 0x7f08006b;
    public static final int btn_shutter_camera = 0x7f080070;
    public static final int focus_focus_failed = 0x7f0800a1;
    public static final int focus_focused = 0x7f0800a2;
    public static final int focus_focusing = 0x7f0800a3;
    public static final int ic_alarm_on_black_24dp = 0x7f0800a6;
    public static final int ic_camera_top_bar_flash_auto_click = 0x7f0800a7;
    public static final int ic_camera_top_bar_flash_auto_normal_new = 0x7f0800a8;
    public static final int ic_camera_top_bar_flash_off_click = 0x7f0800a9;
    public static final int ic_camera_top_bar_flash_off_normal_new = 0x7f0800aa;
    public static final int ic_camera_top_bar_flash_on_click = 0x7f0800ab;
    public static final int ic_camera_top_bar_flash_on_normal_new = 0x7f0800ac;
    public static final int ic_camera_top_bar_flash_torch_click = 0x7f0800ad;
    public static final int ic_camera_top_bar_flash_torch_normal_new = 0x7f0800ae;
    public static final int ic_camera_top_bar_sw_camera = 0x7f0800af;
    public static final int ic_camera_top_bar_sw_camera_click = 0x7f0800b0;
    public static final int ic_camera_top_bar_sw_camera_normal = 0x7f0800b1;
    public static final int ic_launcher = 0x7f0800b2;
    public static final int ic_launcher_foreground = 0x7f0800b3;
    public static final int ic_launcher_round = 0x7f0800b4;
    public static final int notification = 0x7f0800cb;
  }

  public static final class id {
    private id() {}
    public static final int btn_cancel = 0x7f090064;
    public static final int btn_flash_mode_auto = 0x7f090065;
    public static final int btn_flash_mode_off = 0x7f090066;
    public static final int btn_flash_mode_on = 0x7f090067;
    public static final int btn_flash_mode_torch = 0x7f090068;
    public static final int btn_ok = 0x7f090069;
    public static final int btn_shutter_camera = 0x7f09006a;
    public static final int btn_switch_camera = 0x7f09006b;
    public static final int cameraView = 0x7f09006e;
    public static final int camera_bottom_bar = 0x7f09006f;
    public static final int camera_header_bar = 0x7f090070;
    public static final int container = 0x7f09008d;
    public static final int focusImageView = 0x7f0900b5;
    public static final int zoomSeekBar = 0x7f0901d1;
  }

  public static final class integer {
    private integer() {}
    public static final int app_review_days_delay = 0x7f0a0003;
    public static final int app_review_seconds_delay = 0x7f0a0004;
    public static final int com_fb_post_count = 0x7f0a0007;
    public static final int com_vk_post_count = 0x7f0a0008;
    public static final int com_vk_sdk_AppId = 0x7f0a0009;
    public static final int ru_ok_post_count = 0x7f0a0013;
  }

  public static final class layout {
    private layout() {}
    public static final int camera = 0x7f0c001e;
    public static final int camera_bottom_bar = 0x7f0c001f;
    public static final int camera_header_bar = 0x7f0c0020;
    public static final int cameracontainer = 0x7f0c0021;
  }

  public static final class raw {
    private raw() {}
    public static final int sdkconfig = 0x7f0e0002;
  }

  public static final class string {
    private string() {}
    public static final int achievement_as_work_id = 0x7f0f0020;
    public static final int achievement_guest_id = 0x7f0f0021;
    public static final int achievement_middle_id = 0x7f0f0022;
    public static final int achievement_new_year_id = 0x7f0f0023;
    public static final int achievement_newbie_id = 0x7f0f0024;
    public static final int achievement_night_id = 0x7f0f0025;
    public static final int achievement_pro_id = 0x7f0f0026;
    public static final int action_settings = 0x7f0f0027;
    public static final int analytics_project_dev_id = 0x7f0f0028;
    public static final int analytics_project_id = 0x7f0f0029;
    public static final int app_config_name = 0x7f0f002b;
    public static final int app_invite_message = 0x7f0f002c;
    public static final int app_link = 0x7f0f002d;
    public static final int app_name = 0x7f0f002e;
    public static final int app_skin_name = 0x7f0f002f;
    public static final int app_store_id = 0x7f0f0030;
    public static final int app_store_link = 0x7f0f0031;
    public static final int appsflyer_devkey = 0x7f0f0033;
    public static final int billing_public_key = 0x7f0f0034;
    public static final int billing_sku = 0x7f0f0035;
    public static final int branch_app_host = 0x7f0f0037;
    public static final int branch_app_host_alternate = 0x7f0f0038;
    public static final int branch_app_scheme = 0x7f0f0039;
    public static final int branch_key_live = 0x7f0f003a;
    public static final int branch_key_test = 0x7f0f003b;
    public static final int client_id = 0x7f0f003e;
    public static final int com_fb_post1_img = 0x7f0f0056;
    public static final int com_fb_post1_text = 0x7f0f0057;
    public static final int com_fb_post1_url = 0x7f0f0058;
    public static final int com_fb_post2_img = 0x7f0f0059;
    public static final int com_fb_post2_text = 0x7f0f005a;
    public static final int com_fb_post2_url = 0x7f0f005b;
    public static final int com_fb_post3_img = 0x7f0f005c;
    public static final int com_fb_post3_text = 0x7f0f005d;
    public static final int com_fb_post3_url = 0x7f0f005e;
    public static final int com_vk_post1_img = 0x7f0f005f;
    public static final int com_vk_post1_text = 0x7f0f0060;
    public static final int com_vk_post1_url = 0x7f0f0061;
    public static final int com_vk_post2_img = 0x7f0f0062;
    public static final int com_vk_post2_text = 0x7f0f0063;
    public static final int com_vk_post2_url = 0x7f0f0064;
    public static final int com_vk_post3_img = 0x7f0f0065;
    public static final int com_vk_post3_text = 0x7f0f0066;
    public static final int com_vk_post3_url = 0x7f0f0067;
    public static final int dynamic_link_domain = 0x7f0f007b;
    public static final int eula_default_url = 0x7f0f007c;
    public static final int facebook_app_id = 0x7f0f007f;
    public static final int facebook_client_token = 0x7f0f0080;
    public static final int fb_game_link = 0x7f0f0081;
    public static final int fb_game_preview = 0x7f0f0082;
    public static final int game_view_content_description = 0x7f0f0086;
    public static final int google_client_id = 0x7f0f0088;
    public static final int google_play_services_app_id = 0x7f0f0089;
    public static final int notification_title = 0x7f0f0099;
    public static final int ok_app_id = 0x7f0f009a;
    public static final int ok_app_key = 0x7f0f009b;
    public static final int ok_redirect_url = 0x7f0f009c;
    public static final int parse_application_id = 0x7f0f009d;
    public static final int parse_client_key = 0x7f0f009e;
    public static final int ru_ok_post1_img = 0x7f0f00a7;
    public static final int ru_ok_post1_text = 0x7f0f00a8;
    public static final int ru_ok_post1_url = 0x7f0f00a9;
    public static final int ru_ok_post2_img = 0x7f0f00aa;
    public static final int ru_ok_post2_text = 0x7f0f00ab;
    public static final int ru_ok_post2_url = 0x7f0f00ac;
    public static final int ru_ok_post3_img = 0x7f0f00ad;
    public static final int ru_ok_post3_text = 0x7f0f00ae;
    public static final int ru_ok_post3_url = 0x7f0f00af;
    public static final int skin_dialog_text = 0x7f0f0125;
    public static final int skin_dialog_title = 0x7f0f0126;
    public static final int vk_game_group = 0x7f0f0128;
    public static final int web_ui_version = 0x7f0f0129;
    public static final int zendesk_app_id = 0x7f0f012a;
    public static final int zendesk_auth_client_id = 0x7f0f012b;
    public static final int zendesk_category_id = 0x7f0f012c;
    public static final int zendesk_game_id = 0x7f0f012d;
  }

  public static final class styleable {
    private styleable() {}
    public static final int[] FocusImageView = {
      0x7f0400f1, 0x7f0400f2, 0x7f0400f3
    };
    public static final int FocusImageView_focus_fail_id = 0;
    public static final int FocusImageView_focus_focusing_id = 1;
    public static final int FocusImageView_focus_success_id = 2;
  }

  public static final class xml {
    private xml() {}
    public static final int network_security_config = 0x7f120002;
    public static final int provider_paths = 0x7f120003;
    public static final int sharepaths = 0x7f120004;
  }
}
