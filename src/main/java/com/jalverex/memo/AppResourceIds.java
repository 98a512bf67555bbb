/*
 * Maps names to the int ids of the app's packaged Android resources, in one nested holder class
 * per resource type, laid out like Android's R class: array, color, dimen, drawable, font, id,
 * layout, mipmap, string, style and xml. Callers read a field such as
 * AppResourceIds.string.loading and pass the number to an Android resource or view API; nothing
 * here runs any logic or holds state beyond these static fields. Within each holder the values
 * ascend in the listed order, and the holders' ranges don't overlap: every color id lies between
 * 2131099676 and 2131100509 and every string id between 2131886107 and 2131886456, so a given
 * number belongs to exactly one holder. Each number must equal the id that the packaged resource
 * table gives that resource; editing a value here points lookups at whatever resource holds the
 * new number, or at none.
 */
package com.jalverex.memo;

/**
 * Resource ids of the app's packaged resources.
 */
public final class AppResourceIds {
    /**
     * Private so the outer class serves only as a namespace; nothing creates an instance, and its
     * nested holders are reached statically, as in AppResourceIds.color.
     */
    private AppResourceIds() {
    }

    /**
     * Ids of array resources. Each field names a whole array, read through a Resources array
     * getter such as getStringArray or obtainTypedArray; the element count and element type come
     * from the resource itself, not from this class, so code that indexes into a returned array
     * depends on the length the resource actually has.
     */
    public static final class array {
        /**
         * These fields are public static but not final, so they are not compile-time constants:
         * they can't serve as case labels in a switch, the compiler doesn't inline them, and code
         * with access could reassign one at run time, after which every lookup through that field
         * uses the new number. The same holds for every field in this file.
         */
        public static int project_detail_change_dates = 2130903041;
        public static int project_detail_change_texts = 2130903042;
        public static int project_detail_people_initials = 2130903043;
        public static int project_detail_people_names = 2130903044;
        public static int project_detail_tags = 2130903045;
        public static int timeline_weekdays = 2130903046;

        private array() {
        }
    }

    /**
     * Ids of color resources. The int is a resource id, not an ARGB value: it has to be resolved
     * first, for example with ContextCompat.getColor, before going to setTextColor or
     * setBackgroundColor, because passing the id straight to those methods paints with the id's
     * own bits as the color.
     */
    public static final class color {
        public static int agent_ai_accent = 2131099676;
        public static int agent_bg = 2131099677;
        public static int agent_body = 2131099678;
        public static int agent_card_subtitle = 2131099679;
        public static int agent_copy_border = 2131099680;
        public static int agent_prompt_bg = 2131099681;
        public static int agent_prompt_text = 2131099682;
        public static int black = 2131099689;
        public static int color_0050FF = 2131099709;
        public static int color_FD9C34 = 2131099710;
        public static int home_ask_border = 2131099784;
        public static int home_bg = 2131099785;
        public static int home_bubble_latest = 2131099786;
        public static int home_card = 2131099787;
        public static int home_divider = 2131099788;
        /**
         * The same name also appears under string with a different value, 2131099789 here and
         * 2131886217 there, so a bare field name is ambiguous and has to be qualified by its
         * holder class.
         */
        public static int home_hint_subtitle = 2131099789;
        public static int home_nav_selected = 2131099790;
        public static int home_project_meta = 2131099791;
        public static int home_record_action = 2131099792;
        public static int home_record_blue = 2131099793;
        public static int home_speaker_blue = 2131099794;
        public static int home_speaker_green = 2131099795;
        public static int home_speaker_orange = 2131099796;
        public static int home_speaker_purple = 2131099797;
        public static int home_tab_unselected = 2131099798;
        public static int home_tag_bg = 2131099799;
        public static int home_tag_text = 2131099800;
        public static int home_text = 2131099801;
        public static int home_text_body = 2131099802;
        public static int home_text_hint = 2131099803;
        public static int home_text_secondary = 2131099804;
        public static int home_wash = 2131099805;
        public static int login_page_bg = 2131099806;
        public static int login_privacy = 2131099807;
        public static int login_text = 2131099808;
        public static int note_detail_bg = 2131100463;
        public static int note_label = 2131100464;
        public static int note_seek_track = 2131100465;
        public static int note_speed_bg = 2131100466;
        public static int note_speed_unselected = 2131100467;
        public static int note_tab_unselected = 2131100468;
        public static int project_body = 2131100482;
        public static int project_chip_bg = 2131100483;
        public static int timeline_bg = 2131100496;
        public static int timeline_calendar_day_bg = 2131100497;
        public static int timeline_calendar_hint = 2131100498;
        public static int timeline_calendar_weekday = 2131100499;
        public static int timeline_empty = 2131100500;
        public static int timeline_hour = 2131100501;
        public static int timeline_line = 2131100502;
        public static int timeline_tag_note_bg = 2131100503;
        public static int timeline_tag_note_text = 2131100504;
        public static int timeline_weekday = 2131100505;
        public static int transparent = 2131100508;
        public static int white = 2131100509;

        private color() {
        }
    }

    /**
     * Ids of dimension resources. The id is never a size itself; the size lives in the resource
     * and is read with Resources.getDimension, which returns pixels as a float, or
     * getDimensionPixelSize, which rounds it to an int.
     */
    public static final class dimen {
        public static int dp_15 = 2131165346;
        public static int dp_18 = 2131165347;
        public static int dp_30 = 2131165348;
        public static int dp_40 = 2131165349;
        public static int sp_16 = 2131166009;
        public static int sp_18 = 2131166010;

        private dimen() {
        }
    }

    /**
     * Ids of drawable resources, resolved with ContextCompat.getDrawable or applied directly with
     * setImageResource or setBackgroundResource. Like every holder here they are plain int, so the
     * compiler does not stop a drawable id from being passed where a color or string id is
     * expected.
     */
    public static final class drawable {
        public static int bg_agent_config_card = 2131230853;
        public static int bg_agent_copy_btn = 2131230854;
        public static int bg_agent_prompt = 2131230855;
        public static int bg_ask_bar = 2131230856;
        public static int bg_avatar_circle = 2131230857;
        public static int bg_avatar_green = 2131230858;
        public static int bg_avatar_pink = 2131230859;
        public static int bg_calendar_day_default = 2131230860;
        public static int bg_calendar_day_selected = 2131230861;
        public static int bg_calendar_mark = 2131230862;
        public static int bg_calendar_sheet = 2131230863;
        public static int bg_hint_card = 2131230864;
        public static int bg_loading_dialog = 2131230865;
        public static int bg_login = 2131230866;
        public static int bg_login_primary_btn = 2131230867;
        public static int bg_login_sdk_icon = 2131230868;
        public static int bg_login_secondary_btn = 2131230869;
        public static int bg_note_card = 2131230870;
        public static int bg_note_tag = 2131230871;
        public static int bg_play_pill = 2131230872;
        public static int bg_privacy_reject_btn = 2131230873;
        public static int bg_project_chip = 2131230874;
        public static int bg_project_section = 2131230875;
        public static int bg_record_action = 2131230876;
        public static int bg_record_bar = 2131230877;
        public static int bg_seek_thumb = 2131230878;
        public static int bg_seek_track = 2131230879;
        public static int bg_sheet_handle = 2131230880;
        public static int bg_speech_card = 2131230881;
        public static int bg_speed_circle = 2131230882;
        public static int bg_speed_tick = 2131230883;
        public static int bg_speed_tick_selected = 2131230884;
        public static int bg_speed_track = 2131230885;
        public static int bg_tab_indicator = 2131230886;
        public static int bg_timeline_band = 2131230887;
        public static int bg_timeline_card = 2131230888;
        public static int bg_timeline_range_line = 2131230889;
        public static int bg_timeline_tag_note = 2131230890;
        public static int bg_transcript_bubble = 2131230891;
        public static int bg_transcript_bubble_latest = 2131230892;
        public static int bg_transcript_panel = 2131230893;
        public static int ic_agent_tool_1 = 2131230963;
        public static int ic_agent_tool_2 = 2131230964;
        public static int ic_agent_tool_3 = 2131230965;
        public static int ic_agent_tool_4 = 2131230966;
        public static int ic_agent_tool_5 = 2131230967;
        public static int ic_agent_tool_6 = 2131230968;
        public static int ic_arrow_left_black = 2131230971;
        public static int ic_launcher_foreground = 2131230981;
        public static int ic_login_arrow = 2131230982;
        public static int ic_login_checkbox = 2131230983;
        public static int ic_login_checkbox_checked = 2131230984;
        public static int ic_login_close = 2131230985;
        public static int ic_pause_white = 2131230993;
        public static int ic_play_white = 2131230994;
        public static int launch_background = 2131230998;
        public static int oneclick_bg = 2131231071;
        public static int selector_login_check_box = 2131231073;
        public static int shape_17000000_16 = 2131231074;
        public static int shape_agree_service_button1 = 2131231075;
        public static int shape_cursor_fece01 = 2131231076;
        public static int shape_f6f6f6_9 = 2131231077;
        public static int shape_fece01_6 = 2131231078;

        private drawable() {
        }
    }

    /**
     * Holds a single font resource id. ResourcesCompat.getFont turns it into a Typeface and throws
     * Resources.NotFoundException if the id doesn't resolve to a font.
     */
    public static final class font {
        public static int newsreader_regular = 2131296256;

        private font() {
        }
    }

    /**
     * View ids. findViewById returns null when the id is not present in the view tree being
     * searched, so an id is only usable against a layout that declares it; looking up one layout's
     * id inside another layout's views gives null rather than an error.
     */
    public static final class id {
        public static int backContactus = 2131361914;
        public static int btn_wechat = 2131361935;
        public static int doc_web_back = 2131362013;
        public static int doc_web_title = 2131362014;
        public static int doc_web_view = 2131362015;
        public static int lLayout_bg = 2131362141;
        public static int layout_back = 2131362145;
        public static int layout_brand = 2131362146;
        public static int layout_close = 2131362147;
        public static int layout_third_party = 2131362148;
        public static int privacy_slot = 2131362293;
        public static int privacyback = 2131362294;
        public static int tv_1 = 2131362453;
        public static int tv_confirm = 2131362454;
        public static int tv_content = 2131362455;
        public static int tv_headline_1 = 2131362456;
        public static int tv_headline_2 = 2131362457;
        public static int tv_loading = 2131362458;
        public static int tv_tagline = 2131362461;
        public static int view_mask_page = 2131362470;
        public static int webview_privacy = 2131362481;

        private id() {
        }
    }

    /**
     * Layout ids, passed to setContentView or LayoutInflater.inflate. Each inflation builds a new
     * view tree, and the view ids under id are then looked up inside that tree.
     */
    public static final class layout {
        public static int activity_complete_privacy = 2131558428;
        public static int activity_doc_web = 2131558429;
        public static int activity_fusion_host = 2131558430;
        public static int dialog_loading = 2131558462;
        public static int layout_privacy_alert = 2131558476;
        /**
         * layout.one_click_login and string.one_click_login share a name but not a value,
         * 2131558543 here and 2131886375 for the string; passing this layout id where a string id
         * is expected still compiles, because both are plain int, so the compiler can't catch the
         * mix-up.
         */
        public static int one_click_login = 2131558543;

        private layout() {
        }
    }

    /**
     * Ids of mipmap resources, images that Android keeps at every screen density instead of
     * dropping unused densities; they are read like drawables, for example with
     * ContextCompat.getDrawable or setImageResource.
     */
    public static final class mipmap {
        public static int close_black = 2131689472;
        public static int ic_ask_send = 2131689473;
        public static int ic_avatar_more = 2131689474;
        public static int ic_empty_notes = 2131689475;
        public static int ic_hint_arrow = 2131689476;
        public static int ic_launcher = 2131689477;
        public static int ic_launcher_round = 2131689478;
        public static int ic_privacy_ai = 2131689479;
        public static int ic_privacy_bg = 2131689480;
        public static int ic_privacy_lock = 2131689481;
        public static int ic_privacy_mic = 2131689482;
        public static int ic_privacy_shield = 2131689483;
        public static int ic_privacy_speaker = 2131689484;
        public static int ic_project_changes = 2131689485;
        public static int ic_project_notes = 2131689486;
        public static int ic_project_people = 2131689487;
        public static int ic_project_topic = 2131689488;
        public static int ic_tab_agent_false = 2131689489;
        public static int ic_tab_agent_true = 2131689490;
        public static int ic_tab_home_false = 2131689491;
        public static int ic_tab_home_true = 2131689492;
        public static int ic_tab_timeline_false = 2131689493;
        public static int ic_tab_timeline_true = 2131689494;
        public static int ic_timeline_calendar = 2131689495;
        public static int ic_transcript_collapse = 2131689496;
        public static int ic_transcript_expand = 2131689497;
        public static int icon_back = 2131689498;
        public static int icon_calendar_month_left_black = 2131689499;
        public static int icon_calendar_month_right_black = 2131689500;
        public static int icon_close_grey_round = 2131689501;
        public static int icon_login_aggregation_google = 2131689502;
        public static int icon_login_aggregation_phone = 2131689503;
        public static int icon_login_aggregation_wx = 2131689504;
        public static int icon_login_bg = 2131689505;
        public static int icon_login_desc_en = 2131689506;
        public static int icon_login_desc_zh = 2131689507;
        public static int icon_login_dog_en = 2131689508;
        public static int icon_login_dog_zh = 2131689509;
        public static int icon_login_title_en = 2131689510;
        public static int icon_login_title_zh = 2131689511;
        public static int login_privacy_checked = 2131689512;
        public static int login_privacy_unchecked = 2131689513;
        public static int login_vivitalk_en = 2131689514;
        public static int login_vivitalk_zh = 2131689515;

        private mipmap() {
        }
    }

    /**
     * String ids, resolved with Context.getString or getText. getString(id, args) runs the text
     * through String.format, so a string that contains format specifiers must get matching
     * arguments or the call throws at run time, while a plain string simply ignores extra
     * arguments.
     */
    public static final class string {
        public static int agent_body_1 = 2131886107;
        public static int agent_body_2 = 2131886108;
        public static int agent_config_prompt_intro = 2131886109;
        public static int agent_config_prompt_keys = 2131886110;
        /**
         * agent_config_prompt_keys (2131886110) and agent_config_prompt_keys_fmt (2131886111) are
         * separate resources, so changing the text of one leaves the other as it is.
         */
        public static int agent_config_prompt_keys_fmt = 2131886111;
        public static int agent_config_subtitle = 2131886112;
        public static int agent_config_title = 2131886113;
        public static int agent_copied = 2131886114;
        public static int agent_copy_prompt = 2131886115;
        public static int agent_headline = 2131886116;
        public static int agent_headline_accent = 2131886117;
        public static int agent_mcp_invalid_token = 2131886118;
        /**
         * app_name, app_name_debug and app_name_release are three separate resources with
         * consecutive ids 2131886120, 2131886121 and 2131886122; which text appears depends only
         * on which of these ids the caller passes.
         */
        public static int app_name = 2131886120;
        public static int app_name_debug = 2131886121;
        public static int app_name_release = 2131886122;
        public static int confirm = 2131886183;
        public static int facebook_app_id = 2131886200;
        public static int facebook_client_token = 2131886201;
        public static int fb_login_protocol_scheme = 2131886202;
        public static int google_error = 2131886203;
        public static int google_login_agree = 2131886204;
        public static int google_privacy_policy = 2131886205;
        public static int google_terms_of_service = 2131886206;
        public static int gugedenglu = 2131886213;
        public static int home_ask_hint = 2131886215;
        public static int home_empty = 2131886216;
        public static int home_hint_subtitle = 2131886217;
        public static int home_hint_title = 2131886218;
        public static int home_nav_agent = 2131886219;
        public static int home_nav_home = 2131886220;
        public static int home_nav_timeline = 2131886221;
        public static int home_note_minute_unit = 2131886222;
        public static int home_note_preview = 2131886223;
        public static int home_note_tag = 2131886224;
        public static int home_placeholder_agent = 2131886225;
        public static int home_placeholder_timeline = 2131886226;
        public static int home_project_note_count = 2131886227;
        public static int home_project_updated = 2131886228;
        public static int home_record_end = 2131886229;
        public static int home_record_idle = 2131886230;
        public static int home_record_listening = 2131886231;
        public static int home_record_start = 2131886232;
        public static int home_tab_notes = 2131886233;
        public static int home_tab_projects = 2131886234;
        public static int huoquyanzhengma = 2131886235;
        public static int listening_interrupted_channel = 2131886238;
        public static int listening_interrupted_text = 2131886239;
        public static int listening_interrupted_title = 2131886240;
        public static int loading = 2131886241;
        public static int login_failed = 2131886242;
        public static int login_headline_1 = 2131886243;
        public static int login_headline_2 = 2131886244;
        public static int login_tagline = 2131886245;
        public static int main_press_back_again = 2131886262;
        public static int network_error = 2131886347;
        public static int network_unavailable = 2131886348;
        public static int note_detail_ai_notes = 2131886350;
        public static int note_detail_basic_info = 2131886351;
        public static int note_detail_mock_date = 2131886352;
        public static int note_detail_mock_speech_1 = 2131886353;
        public static int note_detail_mock_speech_2 = 2131886354;
        public static int note_detail_mock_speech_3 = 2131886355;
        public static int note_detail_mock_summary = 2131886356;
        public static int note_detail_mock_time = 2131886357;
        public static int note_detail_mock_title = 2131886358;
        public static int note_detail_mock_topic = 2131886359;
        public static int note_detail_pause = 2131886360;
        public static int note_detail_play = 2131886361;
        public static int note_detail_progress = 2131886362;
        public static int note_detail_speaker_1 = 2131886363;
        public static int note_detail_speaker_2 = 2131886364;
        public static int note_detail_speaker_3 = 2131886365;
        public static int note_detail_speed = 2131886366;
        public static int note_detail_speed_title = 2131886367;
        public static int note_detail_status_failed = 2131886368;
        public static int note_detail_status_insufficient = 2131886369;
        public static int note_detail_subtitle = 2131886370;
        public static int note_detail_tab_speech = 2131886371;
        public static int note_detail_tab_summary = 2131886372;
        public static int note_detail_time = 2131886373;
        public static int note_detail_topic = 2131886374;
        public static int one_click_login = 2131886375;
        public static int other_phone_login = 2131886376;
        public static int parse_error = 2131886377;
        public static int privacy_feature_ai_desc = 2131886384;
        public static int privacy_feature_ai_title = 2131886385;
        public static int privacy_feature_mic_desc = 2131886386;
        public static int privacy_feature_mic_title = 2131886387;
        public static int privacy_feature_speaker_desc = 2131886388;
        public static int privacy_feature_speaker_title = 2131886389;
        public static int privacy_feature_storage_desc = 2131886390;
        public static int privacy_feature_storage_title = 2131886391;
        public static int privacy_notice_agree = 2131886392;
        public static int privacy_notice_footer = 2131886393;
        public static int privacy_notice_reject = 2131886394;
        public static int privacy_notice_subtitle = 2131886395;
        public static int privacy_notice_title = 2131886396;
        public static int privacy_policy_name = 2131886397;
        public static int privacy_tips = 2131886398;
        public static int project_detail_change_date = 2131886399;
        public static int project_detail_changes = 2131886400;
        public static int project_detail_people = 2131886401;
        public static int project_detail_related_meta = 2131886402;
        /**
         * Like the pair under agent_config_prompt_keys, project_detail_related_meta (2131886402)
         * and this field (2131886403) are distinct resources that are edited independently.
         */
        public static int project_detail_related_meta_fmt = 2131886403;
        public static int project_detail_related_notes = 2131886404;
        public static int project_detail_related_title = 2131886405;
        public static int project_detail_title = 2131886406;
        public static int project_detail_topic = 2131886407;
        public static int project_detail_topic_body = 2131886408;
        public static int qingshurushoujihao = 2131886409;
        public static int qingshuruyanzhengma = 2131886410;
        public static int record_live_chip_interrupted = 2131886411;
        public static int record_login_required = 2131886412;
        public static int record_mic_failed = 2131886413;
        public static int record_mic_unavailable = 2131886414;
        public static int record_notification_channel = 2131886415;
        public static int record_notification_denied = 2131886416;
        public static int record_notification_elapsed = 2131886417;
        public static int record_notification_reconnecting = 2131886418;
        public static int record_notification_stop = 2131886419;
        public static int record_notification_text = 2131886420;
        public static int record_notification_title = 2131886421;
        public static int record_permission_denied = 2131886422;
        public static int record_reconnect_failed = 2131886423;
        public static int record_start_failed = 2131886424;
        public static int timeline_calendar_has_record = 2131886433;
        public static int timeline_calendar_hint = 2131886434;
        public static int timeline_calendar_month = 2131886435;
        public static int timeline_calendar_next_month = 2131886436;
        public static int timeline_calendar_prev_month = 2131886437;
        public static int timeline_empty = 2131886438;
        public static int timeline_fragment_subtitle = 2131886439;
        public static int timeline_fragment_title = 2131886440;
        public static int timeline_mock_note_subtitle = 2131886441;
        public static int timeline_mock_note_title = 2131886442;
        public static int timeline_mock_span_subtitle = 2131886443;
        public static int timeline_mock_span_title = 2131886444;
        public static int timeline_note_tag = 2131886445;
        public static int timeline_range_duration = 2131886446;
        public static int tongguodenglubingzhuce = 2131886447;
        public static int tongguoshoujihaodenglu = 2131886448;
        public static int wechat_login_cancel = 2131886451;
        public static int wechat_not_installed = 2131886452;
        public static int weixindenglu = 2131886453;
        public static int yanzhengdenglu = 2131886454;
        public static int yinsizhengce = 2131886455;
        public static int yonghuxieyi = 2131886456;

        private string() {
        }
    }

    /**
     * Style and theme ids, applied with setTheme or given to a dialog constructor as its theme.
     * setTheme has to run before any views are inflated, because views that already exist keep the
     * attributes they were created with.
     */
    public static final class style {
        public static int AuthSdkFullScreenTheme = 2131951627;
        public static int Base_Theme_JalveRex_Memo = 2131951740;
        public static int CalendarBottomSheet = 2131951913;
        public static int CalendarBottomSheetModal = 2131951914;
        public static int CalendarBottomSheetShape = 2131951915;
        public static int LaunchTheme = 2131951919;
        public static int LoadingDialog = 2131951920;
        public static int NormalTheme = 2131951941;
        public static int PrivacyDialog = 2131951988;
        public static int Theme_FusionHost = 2131952221;
        public static int Theme_PrivacyTrampoline = 2131952299;
        public static int Theme_JalveRex_Memo = 2131952303;
        public static int WXEntryTheme = 2131952418;

        private style() {
        }
    }

    /**
     * Ids of compiled XML resources. Resources.getXml returns an XmlResourceParser over the file,
     * and the caller must close that parser when it is done with it.
     */
    public static final class xml {
        public static int backup_rules = 2132082689;
        public static int data_extraction_rules = 2132082690;
        public static int network_security_config = 2132082693;
        public static int wechat_share_paths = 2132082694;

        private xml() {
        }
    }
}
