package com.os.player;

public final class R {

    private R() {}

    public static final class drawable {

        private drawable() {}

        public static int app_banner = 2131230799;

        public static int ic_launcher = 2131230893;

        public static int kanal_logo = 2131230894;

        public static int logo_splash = 2131230895;

        public static int os_player_logo = 2131230918;

        public static int poster_placeholder = 2131230919;
    }

    public static final class mipmap {

        private mipmap() {}

        public static int ic_launcher = 2131623936;
    }

    public static final class string {

        private string() {}

        public static int about_bullet_1 = 2131820571;

        public static int about_bullet_2 = 2131820572;

        public static int about_bullet_3 = 2131820573;

        public static int about_contact_label = 2131820574;

        public static int about_desc = 2131820575;

        public static int about_developers_label = 2131820576;

        public static int about_intro_1 = 2131820577;

        public static int about_intro_2 = 2131820578;

        public static int about_legal_use = 2131820579;

        public static int about_personal_player = 2131820580;

        public static int about_privacy_label = 2131820581;

        public static int about_terms_label = 2131820582;

        public static int about_title = 2131820583;

        public static int about_tmdb_attribution = 2131820584;

        public static int account_management = 2131820585;

        public static int account_name_label = 2131820586;

        public static int account_name_placeholder = 2131820587;

        public static int action_add_favorite = 2131820588;

        public static int action_remove_favorite = 2131820589;

        public static int action_watch_now = 2131820590;

        public static int active = 2131820591;

        public static int add_account_upper = 2131820592;

        public static int add_user_upper = 2131820593;

        public static int all = 2131820597;

        public static int all_channels = 2131820594;

        public static int all_movies = 2131820595;

        public static int all_series = 2131820596;

        public static int app_language_desc = 2131820598;

        public static int app_language_title = 2131820599;

        public static int app_name = 2131820600;

        public static int az = 2131820602;

        public static int back = 2131820603;

        public static int back_to_detail = 2131820604;

        public static int broadcast_schedule = 2131820605;

        public static int btn_refresh = 2131820606;

        public static int cancel = 2131820614;

        public static int cast_label = 2131820615;

        public static int channel_label = 2131820616;

        public static int close = 2131820617;

        public static int connecting = 2131820620;

        public static int continue_watching = 2131820621;

        public static int days_ago = 2131820622;

        public static int days_ago_one = 2131820623;

        public static int default_sort = 2131820627;

        public static int delete_upper = 2131820628;

        public static int details_cast = 2131820629;

        public static int details_media = 2131820630;

        public static int details_trailers = 2131820631;

        public static int details_trailers_short = 2131820632;

        public static int device_info_desc = 2131820633;

        public static int device_info_title = 2131820634;

        public static int director_label = 2131820635;

        public static int down = 2131820636;

        public static int edit = 2131820638;

        public static int edit_upper = 2131820639;

        public static int epg = 2131820640;

        public static int epg_not_found = 2131820641;

        public static int episode_num = 2131820642;

        public static int episodes_count = 2131820643;

        public static int episodes_more = 2131820644;

        public static int error_connection_failed = 2131820645;

        public static int error_invalid_credentials = 2131820646;

        public static int error_no_internet = 2131820647;

        public static int error_subscription_expired = 2131820648;

        public static int exit_confirm_desc = 2131820649;

        public static int exit_confirm_title = 2131820650;

        public static int expiry_date_label = 2131820704;

        public static int fav_add = 2131820705;

        public static int fav_remove = 2131820706;

        public static int favorite_add_remove = 2131820707;

        public static int favorites = 2131820708;

        public static int hide_category = 2131820709;

        public static int hide_channel = 2131820710;

        public static int hours_ago = 2131820711;

        public static int hours_ago_one = 2131820712;

        public static int info_panel_desc = 2131820715;

        public static int info_panel_device_id = 2131820716;

        public static int info_panel_device_key = 2131820717;

        public static int info_panel_step1 = 2131820718;

        public static int info_panel_step2 = 2131820719;

        public static int info_panel_step3 = 2131820720;

        public static int info_panel_subtitle = 2131820721;

        public static int info_panel_title = 2131820722;

        public static int language_selection_info = 2131820723;

        public static int last_added = 2131820724;

        public static int last_update = 2131820725;

        public static int live_broadcast_count = 2131820726;

        public static int live_tag = 2131820727;

        public static int live_tv = 2131820728;

        public static int lock_category = 2131820729;

        public static int login_upper = 2131820730;

        public static int minutes_ago = 2131820793;

        public static int minutes_ago_one = 2131820794;

        public static int move_category = 2131820795;

        public static int move_channel = 2131820796;

        public static int movies = 2131820797;

        public static int movies_tab = 2131820798;

        public static int next = 2131820800;

        public static int next_channel = 2131820801;

        public static int no = 2131820802;

        public static int notifications = 2131820804;

        public static int now = 2131820805;

        public static int ok = 2131820807;

        public static int parental_control_desc = 2131820809;

        public static int parental_control_title = 2131820810;

        public static int parental_lock_set_pin = 2131820811;

        public static int password_label = 2131820812;

        public static int pin_login_btn = 2131820813;

        public static int pin_required_desc = 2131820814;

        public static int pin_required_title = 2131820815;

        public static int playback_error_failed = 2131820816;

        public static int playback_error_generic = 2131820817;

        public static int playback_error_no_internet = 2131820818;

        public static int playback_error_not_found = 2131820819;

        public static int playback_error_timeout = 2131820820;

        public static int player_aspect_ratio = 2131820821;

        public static int player_audio_tracks = 2131820822;

        public static int player_auto_next = 2131820823;

        public static int player_chapter_singular = 2131820824;

        public static int player_chapters_plural = 2131820825;

        public static int player_desc = 2131820826;

        public static int player_disable = 2131820827;

        public static int player_fill = 2131820828;

        public static int player_next_episode = 2131820829;

        public static int player_next_seconds = 2131820830;

        public static int player_play_now = 2131820831;

        public static int player_resume_position = 2131820832;

        public static int player_seek_back_1 = 2131820833;

        public static int player_seek_back_10 = 2131820834;

        public static int player_seek_forward_1 = 2131820835;

        public static int player_seek_forward_10 = 2131820836;

        public static int player_speed = 2131820837;

        public static int player_speed_format = 2131820838;

        public static int player_speed_normal_format = 2131820839;

        public static int player_start_over = 2131820840;

        public static int player_subtitle_size = 2131820841;

        public static int player_subtitle_tracks = 2131820842;

        public static int player_title = 2131820843;

        public static int player_video_tracks = 2131820844;

        public static int player_zoom = 2131820845;

        public static int please_wait = 2131820846;

        public static int plot_loading = 2131820847;

        public static int prev_channel = 2131820848;

        public static int profile_expiry = 2131820849;

        public static int profile_max_conn = 2131820850;

        public static int profile_status = 2131820851;

        public static int profile_title = 2131820852;

        public static int profile_username = 2131820853;

        public static int rating = 2131820856;

        public static int recent_watched = 2131820857;

        public static int recently_added = 2131820854;

        public static int recently_watched = 2131820855;

        public static int retry_by_selecting = 2131820858;

        public static int save = 2131820859;

        public static int scaling_desc = 2131820860;

        public static int scaling_title = 2131820861;

        public static int search = 2131820862;

        public static int search_btn = 2131820863;

        public static int search_by_name = 2131820864;

        public static int search_hint = 2131820865;

        public static int search_min_chars = 2131820867;

        public static int search_no_results = 2131820868;

        public static int search_placeholder = 2131820869;

        public static int search_voice_error = 2131820870;

        public static int search_voice_prompt = 2131820871;

        public static int seasons_count = 2131820872;

        public static int seasons_label = 2131820873;

        public static int seconds_ago = 2131820874;

        public static int seconds_ago_one = 2131820875;

        public static int select_account_desc = 2131820876;

        public static int select_channel = 2131820877;

        public static int select_channel_prompt = 2131820878;

        public static int series = 2131820880;

        public static int series_episodes_more = 2131820881;

        public static int series_label = 2131820882;

        public static int series_tab = 2131820883;

        public static int server_url_label = 2131820884;

        public static int server_url_placeholder = 2131820885;

        public static int settings = 2131820886;

        public static int settings_android_version = 2131820887;

        public static int settings_check_updates = 2131820888;

        public static int settings_clear_cache_desc = 2131820889;

        public static int settings_clear_cache_title = 2131820890;

        public static int settings_copied = 2131820891;

        public static int settings_copy = 2131820892;

        public static int settings_current_version_format = 2131820893;

        public static int settings_device_key = 2131820894;

        public static int settings_device_model = 2131820895;

        public static int settings_expiration_date = 2131820896;

        public static int settings_general_desc = 2131820897;

        public static int settings_general_title = 2131820898;

        public static int settings_mac_device_id = 2131820899;

        public static int settings_mode_auto = 2131820900;

        public static int settings_mode_manual = 2131820901;

        public static int settings_parental_change_pin = 2131820902;

        public static int settings_parental_edit_mode = 2131820903;

        public static int settings_parental_edit_mode_desc = 2131820904;

        public static int settings_parental_settings_mode = 2131820905;

        public static int settings_parental_settings_mode_desc = 2131820906;

        public static int settings_player_external = 2131820907;

        public static int settings_player_external_desc = 2131820908;

        public static int settings_player_internal = 2131820909;

        public static int settings_player_internal_desc = 2131820910;

        public static int settings_return_auto = 2131820911;

        public static int settings_scaling_desc = 2131820912;

        public static int settings_software_update = 2131820913;

        public static int settings_status_active = 2131820914;

        public static int settings_status_demo = 2131820915;

        public static int settings_status_label = 2131820916;

        public static int settings_title = 2131820917;

        public static int settings_tmdb_desc = 2131820918;

        public static int settings_tmdb_title = 2131820919;

        public static int settings_ui_mode_mobile = 2131820920;

        public static int settings_ui_mode_mobile_desc = 2131820921;

        public static int settings_ui_mode_tv = 2131820922;

        public static int settings_ui_mode_tv_desc = 2131820923;

        public static int settings_update_btn = 2131820924;

        public static int settings_web_panel = 2131820925;

        public static int settings_web_panel_desc = 2131820926;

        public static int sort = 2131820927;

        public static int sort_type = 2131820928;

        public static int status_active = 2131820929;

        public static int subscription_expiry_desc = 2131820931;

        public static int subscription_expiry_title = 2131820932;

        public static int system_default = 2131820934;

        public static int type_something = 2131820939;

        public static int ui_mode_desc = 2131820940;

        public static int ui_mode_title = 2131820941;

        public static int unknown = 2131820942;

        public static int unknown_channel = 2131820943;

        public static int unlimited = 2131820944;

        public static int up = 2131820945;

        public static int update_available_desc = 2131820946;

        public static int update_available_title = 2131820947;

        public static int update_btn = 2131820948;

        public static int update_checking = 2131820949;

        public static int update_desc = 2131820950;

        public static int update_download_error = 2131820951;

        public static int update_downloading = 2131820952;

        public static int update_downloading_progress = 2131820953;

        public static int update_install_failed = 2131820954;

        public static int update_installing = 2131820955;

        public static int update_title = 2131820956;

        public static int updating_live_tv = 2131820957;

        public static int updating_movies = 2131820958;

        public static int updating_series = 2131820959;

        public static int user_list_upper = 2131820960;

        public static int username_label = 2131820961;

        public static int username_placeholder = 2131820962;

        public static int voice_search = 2131820963;

        public static int watch_now = 2131820964;

        public static int watched = 2131820965;

        public static int yes = 2131820966;

        public static int za = 2131820967;
    }

    public static final class style {

        private style() {}

        public static int Theme_OSPlayer = 2131886386;
    }

    public static final class xml {

        private xml() {}

        public static int backup_rules = 2132017152;

        public static int data_extraction_rules = 2132017153;

        public static int filepaths = 2132017154;
    }
}
