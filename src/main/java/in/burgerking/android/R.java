package in.burgerking.android;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int app_bg_color = 2131099679;

    public static int ic_launcher_background = 2131099840;

    public static int mayo_egg_white_color = 2131100637;

    public static int primary_dark = 2131100736;

    public static int white = 2131100784;
  }

  public static final class drawable {
    private drawable() {}

    public static int assets_images_app_loader = 2131230849;

    public static int assets_images_apple_signin_btn = 2131230850;

    public static int assets_images_b_k_texture = 2131230851;

    public static int assets_images_b_k_texture_img = 2131230852;

    public static int assets_images_bailmeoutbk = 2131230853;

    public static int assets_images_bk_logo_with_bg = 2131230854;

    public static int assets_images_bk_wall_orange_pattern_bg = 2131230855;

    public static int assets_images_bkwall_dinein = 2131230856;

    public static int assets_images_bkwall_selected = 2131230857;

    public static int assets_images_bkwall_unselected = 2131230858;

    public static int assets_images_burgericon = 2131230859;

    public static int assets_images_burn_crowns_bg = 2131230860;

    public static int assets_images_burn_crowns_white_bg = 2131230861;

    public static int assets_images_burncrown_white_bg = 2131230862;

    public static int assets_images_cancel = 2131230863;

    public static int assets_images_card = 2131230864;

    public static int assets_images_chat_bot_icon = 2131230865;

    public static int assets_images_confirming_order = 2131230866;

    public static int assets_images_copy = 2131230867;

    public static int assets_images_corporatevideo = 2131230868;

    public static int assets_images_correct = 2131230869;

    public static int assets_images_crown_coin = 2131230870;

    public static int assets_images_cvv = 2131230871;

    public static int assets_images_datethewhopper = 2131230872;

    public static int assets_images_delevery_image2 = 2131230873;

    public static int assets_images_dinein_image2 = 2131230874;

    public static int assets_images_exploremenu_appbkwall = 2131230875;

    public static int assets_images_facade_safe_deliveries = 2131230876;

    public static int assets_images_facade_safe_restaurants = 2131230877;

    public static int assets_images_facade_safe_takeaways = 2131230878;

    public static int assets_images_facebook_signin_btn = 2131230879;

    public static int assets_images_gold_crown = 2131230880;

    public static int assets_images_google_signin_btn = 2131230881;

    public static int assets_images_gray_crown = 2131230882;

    public static int assets_images_green_zig_zag = 2131230883;

    public static int assets_images_holi = 2131230884;

    public static int assets_images_home_of_the_whopper = 2131230885;

    public static int assets_images_homepagebanner_appbkwall = 2131230886;

    public static int assets_images_horizontal_loader = 2131230887;

    public static int assets_images_howitworks = 2131230888;

    public static int assets_images_kingmustdine = 2131230889;

    public static int assets_images_loginconfirmationapp2x500x500 = 2131230890;

    public static int assets_images_lonelynomore = 2131230891;

    public static int assets_images_mappointer = 2131230892;

    public static int assets_images_newvi = 2131230893;

    public static int assets_images_non_veg = 2131230894;

    public static int assets_images_note_list_icon = 2131230895;

    public static int assets_images_offer_bk_crown = 2131230896;

    public static int assets_images_offers_card_bg = 2131230897;

    public static int assets_images_offers_crown = 2131230898;

    public static int assets_images_offers_header_bg = 2131230899;

    public static int assets_images_offers_toggle_bg = 2131230900;

    public static int assets_images_offerscard_brown = 2131230901;

    public static int assets_images_on_the_way = 2131230902;

    public static int assets_images_oops_img = 2131230903;

    public static int assets_images_order_confirmation_image = 2131230904;

    public static int assets_images_order_pickup = 2131230905;

    public static int assets_images_oval = 2131230906;

    public static int assets_images_plate_fork = 2131230907;

    public static int assets_images_play_icon_png = 2131230908;

    public static int assets_images_playstore_icon = 2131230909;

    public static int assets_images_preparing_order = 2131230910;

    public static int assets_images_profile = 2131230911;

    public static int assets_images_profile_bg_img = 2131230912;

    public static int assets_images_profile_bottom_rookie_img = 2131230913;

    public static int assets_images_profile_crown_img = 2131230914;

    public static int assets_images_profile_pic_placeholder = 2131230915;

    public static int assets_images_promo_product_bg_img = 2131230916;

    public static int assets_images_red_band_bg = 2131230917;

    public static int assets_images_right_arrow_yellow = 2131230918;

    public static int assets_images_save_crowns_bg = 2131230919;

    public static int assets_images_splash_screen_img = 2131230920;

    public static int assets_images_supportservices = 2131230921;

    public static int assets_images_table_icon = 2131230922;

    public static int assets_images_tag_new_image = 2131230923;

    public static int assets_images_tags = 2131230924;

    public static int assets_images_texture2 = 2131230925;

    public static int assets_images_tick_thankyou = 2131230926;

    public static int assets_images_toggle_bg_img = 2131230927;

    public static int assets_images_top_crown_ = 2131230928;

    public static int assets_images_trustintaste = 2131230929;

    public static int assets_images_veg = 2131230930;

    public static int assets_images_wall = 2131230931;

    public static int assets_images_zigzag_pattern_img = 2131230932;

    public static int launch_screen = 2131231604;

    public static int node_modules_erchatbot_src_assets_arrowsend_png = 2131231700;

    public static int node_modules_erchatbot_src_assets_burgerking_loader = 2131231701;

    public static int node_modules_erchatbot_src_assets_burgerkingheaderbg = 2131231702;

    public static int node_modules_erchatbot_src_assets_burgerkingheaderbg1 = 2131231703;

    public static int node_modules_erchatbot_src_assets_burgerkinglogo_png = 2131231704;

    public static int node_modules_erchatbot_src_assets_cross_png = 2131231705;

    public static int node_modules_erchatbot_src_assets_easyrewardzlogo = 2131231706;

    public static int node_modules_erchatbot_src_assets_greentick_png = 2131231707;

    public static int node_modules_erchatbot_src_assets_greytick_png = 2131231708;

    public static int node_modules_erchatbot_src_assets_headerred1 = 2131231709;

    public static int node_modules_erchatbot_src_assets_home_png = 2131231710;

    public static int node_modules_erchatbot_src_assets_redcross_png = 2131231711;

    public static int node_modules_erchatbot_src_assets_zencelogo_png = 2131231712;

    public static int node_modules_reactnativecheckbox_img_ic_check_box = 2131231713;

    public static int node_modules_reactnativecheckbox_img_ic_check_box_outline_blank = 2131231714;

    public static int node_modules_reactnativecheckbox_img_ic_indeterminate_check_box = 2131231715;

    public static int node_modules_reactnativeelementdropdown_src_assets_close = 2131231716;

    public static int node_modules_reactnativeelementdropdown_src_assets_down = 2131231717;

    public static int node_modules_reactnativekeyboardaccessory_components_arrow_arrowios = 2131231718;

    public static int node_modules_reactnavigation_bottomtabs_node_modules_reactnavigation_elements_lib_module_assets_backicon = 2131231719;

    public static int node_modules_reactnavigation_bottomtabs_node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 2131231720;

    public static int node_modules_reactnavigation_bottomtabs_node_modules_reactnavigation_elements_lib_module_assets_clearicon = 2131231721;

    public static int node_modules_reactnavigation_bottomtabs_node_modules_reactnavigation_elements_lib_module_assets_closeicon = 2131231722;

    public static int node_modules_reactnavigation_bottomtabs_node_modules_reactnavigation_elements_lib_module_assets_searchicon = 2131231723;

    public static int node_modules_reactnavigation_drawer_lib_module_views_assets_toggledrawericon = 2131231724;

    public static int node_modules_reactnavigation_drawer_node_modules_reactnavigation_elements_lib_module_assets_backicon = 2131231725;

    public static int node_modules_reactnavigation_drawer_node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 2131231726;

    public static int node_modules_reactnavigation_drawer_node_modules_reactnavigation_elements_lib_module_assets_clearicon = 2131231727;

    public static int node_modules_reactnavigation_drawer_node_modules_reactnavigation_elements_lib_module_assets_closeicon = 2131231728;

    public static int node_modules_reactnavigation_drawer_node_modules_reactnavigation_elements_lib_module_assets_searchicon = 2131231729;

    public static int node_modules_reactnavigation_stack_node_modules_reactnavigation_elements_lib_module_assets_backicon = 2131231730;

    public static int node_modules_reactnavigation_stack_node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 2131231731;

    public static int node_modules_reactnavigation_stack_node_modules_reactnavigation_elements_lib_module_assets_clearicon = 2131231732;

    public static int node_modules_reactnavigation_stack_node_modules_reactnavigation_elements_lib_module_assets_closeicon = 2131231733;

    public static int node_modules_reactnavigation_stack_node_modules_reactnavigation_elements_lib_module_assets_searchicon = 2131231734;

    public static int rn_edit_text_material = 2131231768;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 2131361868;
  }

  public static final class layout {
    private layout() {}

    public static int launch_screen = 2131492952;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131689472;

    public static int ic_launcher_foreground = 2131689473;

    public static int ic_launcher_round = 2131689474;

    public static int small_bk_icon = 2131689475;
  }

  public static final class raw {
    private raw() {}

    public static int keep = 2131820550;

    public static int node_modules_erchatbot_src_assets_svg_arrowsend = 2131820551;

    public static int node_modules_erchatbot_src_assets_svg_attach = 2131820552;

    public static int node_modules_erchatbot_src_assets_svg_burgerkingheaderbg = 2131820553;

    public static int node_modules_erchatbot_src_assets_svg_burgerkinglogo = 2131820554;

    public static int node_modules_erchatbot_src_assets_svg_chatbot = 2131820555;

    public static int node_modules_erchatbot_src_assets_svg_cross1 = 2131820556;

    public static int node_modules_erchatbot_src_assets_svg_greentick = 2131820557;

    public static int node_modules_erchatbot_src_assets_svg_home = 2131820558;

    public static int node_modules_erchatbot_src_assets_svg_logoeasyreward = 2131820559;

    public static int node_modules_erchatbot_src_assets_svg_redcross = 2131820560;

    public static int node_modules_erchatbot_src_assets_svg_redheader = 2131820561;

    public static int node_modules_erchatbot_src_assets_svg_zencelogo = 2131820562;

    public static int node_modules_reactnativevectoricons_fontawesome_fonts_fontawesome = 2131820563;
  }

  public static final class string {
    private string() {}

    public static int ACCESS_CONTROL_ALLOW_ORIGIN = 2131886080;

    public static int CHAT_BOT_ENV = 2131886084;

    public static int DATADOG_ENV = 2131886085;

    public static int ENVROINMENT = 2131886086;

    public static int GOOGLE_WEB_CLIENT_ID = 2131886087;

    public static int MAIN_APP_BASE_URL = 2131886088;

    public static int app_name = 2131886123;

    public static int clevertap_account_id = 2131886184;

    public static int clevertap_token = 2131886185;

    public static int com_google_firebase_crashlytics_mapping_file_id = 2131886186;

    public static int default_web_client_id = 2131886251;

    public static int facebook_app_id = 2131886260;

    public static int facebook_client_token = 2131886261;

    public static int facebook_test_app_id = 2131886262;

    public static int facebook_test_client_token = 2131886263;

    public static int fb_login_protocol_scheme = 2131886267;

    public static int fb_test_login_protocol_scheme = 2131886268;

    public static int firebase_database_url = 2131886270;

    public static int gcm_defaultSenderId = 2131886271;

    public static int google_api_key = 2131886276;

    public static int google_api_key_android = 2131886277;

    public static int google_app_id = 2131886278;

    public static int google_crash_reporting_api_key = 2131886279;

    public static int google_storage_bucket = 2131886280;

    public static int project_id = 2131886472;

    public static int react_native_dev_server_ip = 2131886475;

    public static int smt_live_app_id = 2131886487;

    public static int smt_test_app_id = 2131886488;

    public static int test_clevertap_account_id = 2131886500;

    public static int test_clevertap_token = 2131886501;

    public static int use_developer_support = 2131886506;
  }

  public static final class style {
    private style() {}

    /**
     * Base application theme.
     */
    public static int AppTheme = 2131951629;

    /**
     * Splash screen theme.
     */
    public static int SplashTheme = 2131952120;
  }

  public static final class xml {
    private xml() {}

    public static int my_smt_backup_file = 2132082705;
  }
}
