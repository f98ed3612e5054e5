package com.landeto.probedecklib;

public final class R {

    public static final class animator {
        public static final int flashcard_back_animator = 2130837507;
        public static final int flashcard_front_animator = 2130837508;
        public static final int flashcard_slide_in_right = 2130837509;
        public static final int flashcard_slide_out_left = 2130837510;
    }

    public static final class attr {
        public static final int maxHeight = 2130903878;
        public static final int roundedTextDrawable = 2130904101;
        public static final int roundedTextDrawableLeft = 2130904102;
        public static final int roundedTextDrawableMid = 2130904103;
        public static final int roundedTextDrawableRight = 2130904104;
        public static final int roundedTextHorizontalPadding = 2130904105;
        public static final int roundedTextVerticalPadding = 2130904106;
    }

    public static final class color {
        public static final int background_grey = 2131034170;
        public static final int background_light_grey = 2131034171;
        public static final int background_medium_grey = 2131034174;
        public static final int background_white = 2131034175;
        public static final int border_black = 2131034176;
        public static final int border_grey = 2131034177;
        public static final int border_white = 2131034178;
        public static final int button_background_enabled = 2131034189;
        public static final int button_red = 2131034192;
        public static final int cheater_green = 2131034199;
        public static final int connect_sides_deselected_side = 2131034220;
        public static final int connect_sides_selected_side = 2131034221;
        public static final int learning_resource_button_color = 2131034275;
        public static final int matchingChoiceDefaultBackground = 2131034717;
        public static final int matchingChoiceHighlightedBackground = 2131034718;
        public static final int matchingChoiceSelectedBackground = 2131034719;
        public static final int matchingChoiceStroke = 2131034720;
        public static final int matchingChoiceTextColor = 2131034721;
        public static final int matchingDividerLine = 2131034722;
        public static final int matchingNoMatch = 2131034723;
        public static final int matchingPromptDefaultBackground = 2131034724;
        public static final int matchingPromptStrokeColor = 2131034725;
        public static final int matchingPromptTextColor = 2131034726;
        public static final int roundedTextBgDefault = 2131035005;
        public static final int roundedTextBgSelected = 2131035006;
        public static final int roundedTextBorderDefault = 2131035007;
        public static final int roundedTextBorderSelected = 2131035008;
        public static final int selected_blue = 2131035013;
        public static final int spec_c1 = 2131035014;
        public static final int spec_c10 = 2131035015;
        public static final int spec_c11 = 2131035016;
        public static final int spec_c12 = 2131035017;
        public static final int spec_c13 = 2131035018;
        public static final int spec_c14 = 2131035019;
        public static final int spec_c14_50_opacity = 2131035020;
        public static final int spec_c15 = 2131035021;
        public static final int spec_c16 = 2131035022;
        public static final int spec_c2 = 2131035023;
        public static final int spec_c3 = 2131035024;
        public static final int spec_c4 = 2131035025;
        public static final int spec_c5 = 2131035026;
        public static final int spec_c6 = 2131035027;
        public static final int spec_c7 = 2131035028;
        public static final int spec_c8 = 2131035029;
        public static final int spec_c9 = 2131035030;
        public static final int stroke_color = 2131035031;
        public static final int stroke_color_grey = 2131035032;
        public static final int text_black = 2131035039;
        public static final int text_blue = 2131035040;
        public static final int text_dark_grey = 2131035041;
        public static final int text_deep_grey = 2131035042;
        public static final int text_red = 2131035043;
        public static final int text_white = 2131035044;
        public static final int text_white_translucent = 2131035045;
    }

    public static final class dimen {
        public static final int action_icon_button_drawable_size = 2131099729;
        public static final int action_icon_button_icon_padding = 2131099730;
        public static final int action_icon_button_text_size = 2131099731;
        public static final int activity_horizontal_margin = 2131099732;
        public static final int activity_horizontal_margin_6 = 2131099733;
        public static final int activity_margin_32dp = 2131099734;
        public static final int activity_vertical_margin = 2131099735;
        public static final int answer_icon_size = 2131099742;
        public static final int answer_list_item_text_vertical_padding = 2131099743;
        public static final int card_drag_boundary = 2131099762;
        public static final int card_elevation = 2131099763;
        public static final int card_overlap = 2131099764;
        public static final int card_radius = 2131099765;
        public static final int choiceHeight = 2131099769;
        public static final int choiceMargin = 2131099770;
        public static final int conf_button_height = 2131099787;
        public static final int conf_button_spacing = 2131099788;
        public static final int cornerEffect = 2131099789;
        public static final int credit_text_size = 2131099790;
        public static final int debug_stroke_highlighted_thickness = 2131099791;
        public static final int debug_stroke_thickness = 2131099792;
        public static final int dividerMargin = 2131099852;
        public static final int fill_in_the_blank_result_text_margin = 2131099858;
        public static final int header_margin = 2131099859;
        public static final int match_cell_corner_radius = 2131100270;
        public static final int match_cell_icon_size = 2131100271;
        public static final int match_cell_left_right_padding = 2131100272;
        public static final int match_cell_point_size = 2131100273;
        public static final int match_cell_text_margin = 2131100274;
        public static final int match_row_min_height = 2131100275;
        public static final int pointSize = 2131100529;
        public static final int probe_answer_margin = 2131100540;
        public static final int remediation_min_height = 2131100544;
        public static final int roundedBorderRadius = 2131100545;
        public static final int roundedBorderWidth = 2131100546;
        public static final int roundedTextBorderRadius = 2131100547;
        public static final int roundedTextBorderWidth = 2131100548;
        public static final int selectTextSelectedBorderWidth = 2131100552;
        public static final int spinner_size = 2131100553;
        public static final int stroke_highlighted_thickness = 2131100554;
        public static final int stroke_thickness = 2131100555;
        public static final int tab_height_margin = 2131100556;
        public static final int text_fixed_detail_medium = 2131100557;
        public static final int text_fixed_title_large = 2131100558;
        public static final int text_fixed_title_medium = 2131100559;
        public static final int text_scale_detail_large = 2131100560;
        public static final int text_scale_detail_medium = 2131100561;
        public static final int text_scale_title_large = 2131100562;
        public static final int text_scale_title_medium = 2131100563;
        public static final int text_scale_title_small = 2131100564;
        public static final int thumb_item_size = 2131100572;
        public static final int thumb_spinner_size = 2131100573;
        public static final int thumb_zoom_icon_size = 2131100574;
        public static final int title_cell_height = 2131100575;
    }

    public static final class drawable {
        public static final int answer_correct_white = 2131165340;
        public static final int answer_icon_correct = 2131165341;
        public static final int answer_icon_incorrect = 2131165342;
        public static final int answer_incorrect_white = 2131165343;
        public static final int blue_button_background = 2131165377;
        public static final int confidence_button_background = 2131165413;
        public static final int grey_rounded_border = 2131165432;
        public static final int grey_square_border = 2131165433;
        public static final int ic_audio_transcript_regular = 2131165439;
        public static final int ic_audio_transcript_selected = 2131165440;
        public static final int ic_flip = 2131165452;
        public static final int ic_next = 2131165463;
        public static final int ic_play = 2131165467;
        public static final int ic_remove = 2131165469;
        public static final int ic_stop = 2131165472;
        public static final int link_correct = 2131165480;
        public static final int link_lock = 2131165481;
        public static final int link_wrong = 2131165482;
        public static final int radio_button_audio_transcript_background = 2131165586;
        public static final int red_button_background = 2131165599;
        public static final int rounded_flash_card_bg = 2131165600;
        public static final int rounded_text_bg_default = 2131165601;
        public static final int rounded_text_bg_default_left = 2131165602;
        public static final int rounded_text_bg_default_mid = 2131165603;
        public static final int rounded_text_bg_default_right = 2131165604;
        public static final int rounded_text_bg_selected = 2131165605;
        public static final int rounded_text_bg_selected_left = 2131165606;
        public static final int rounded_text_bg_selected_mid = 2131165607;
        public static final int rounded_text_bg_selected_right = 2131165608;
        public static final int stateful_button_text_black = 2131165616;
        public static final int stateful_button_text_white = 2131165617;
        public static final int test_icon_correct = 2131165619;
        public static final int test_icon_incorrect = 2131165620;
        public static final int touch_image_icon = 2131165633;
    }

    public static final class fraction {
        public static final int match_cell_choice_percentage = 2131230720;
        public static final int match_cell_left_percentage = 2131230721;
        public static final int match_cell_prompt_percentage = 2131230722;
        public static final int match_cell_right_percentage = 2131230723;
    }

    public static final class id {
        public static final int action_button_container = 2131296322;
        public static final int answer_item = 2131296368;
        public static final int answer_item_container = 2131296369;
        public static final int answer_item_selection_check_box = 2131296370;
        public static final int answer_item_selection_radio_button = 2131296371;
        public static final int answer_list = 2131296372;
        public static final int answer_list_layout = 2131296373;
        public static final int answer_list_scroll = 2131296374;
        public static final int answer_state_failure = 2131296375;
        public static final int answer_state_frame = 2131296376;
        public static final int answer_state_success = 2131296377;
        public static final int answer_text_stub = 2131296378;
        public static final int answer_view_stub = 2131296379;
        public static final int answered_content = 2131296380;
        public static final int bottom_stroke = 2131296414;
        public static final int button_panel = 2131296439;
        public static final int cancel_button = 2131296444;
        public static final int card_view = 2131296445;
        public static final int challenge_button = 2131296456;
        public static final int challenge_layout = 2131296457;
        public static final int challenge_next_button = 2131296458;
        public static final int cheater_view = 2131296464;
        public static final int check_transcript = 2131296465;
        public static final int confidence_button_container = 2131296491;
        public static final int confidence_label = 2131296492;
        public static final int confidence_result = 2131296493;
        public static final int control_question_header = 2131296504;
        public static final int control_title_header = 2131296505;
        public static final int correct_answer_divider = 2131296507;
        public static final int correct_answer_list = 2131296508;
        public static final int correct_answer_stub = 2131296509;
        public static final int correct_content = 2131296510;
        public static final int explanation_content = 2131296598;
        public static final int explanation_label = 2131296599;
        public static final int explanation_layout = 2131296600;
        public static final int fill_in_webview = 2131296614;
        public static final int flash_card_content_down = 2131296623;
        public static final int flash_card_content_up = 2131296624;
        public static final int flash_card_divider = 2131296625;
        public static final int flash_card_pager = 2131296626;
        public static final int footer = 2131296631;
        public static final int fragment_flash_card_flip_front_root = 2131296635;
        public static final int fragment_flash_card_root = 2131296636;
        public static final int framelayout_given_answer = 2131296637;
        public static final int given_answer_list = 2131296644;
        public static final int given_answer_stub = 2131296645;
        public static final int guideline_choice_start = 2131296654;
        public static final int guideline_prompt_end = 2131296655;
        public static final int header_layout = 2131296657;
        public static final int imageView = 2131296687;
        public static final int linear_audio_container = 2131296739;
        public static final int lock_view = 2131296753;
        public static final int match_list = 2131296774;
        public static final int matching_instructions_stub = 2131296776;
        public static final int matching_row = 2131296777;
        public static final int message = 2131296806;
        public static final int message_holder = 2131296807;
        public static final int multimedia_included = 2131296844;
        public static final int next_button = 2131296858;
        public static final int play_icon = 2131296922;
        public static final int play_text = 2131296924;
        public static final int probe_audio_credit = 2131296941;
        public static final int probe_audio_transcript_container = 2131296942;
        public static final int probe_bottom_toolbar_stub = 2131296944;
        public static final int probe_clear_text = 2131296945;
        public static final int probe_confidence_layout = 2131296946;
        public static final int probe_html_text = 2131296950;
        public static final int probe_id = 2131296951;
        public static final int probe_image = 2131296952;
        public static final int probe_image_credit = 2131296953;
        public static final int probe_image_icon = 2131296954;
        public static final int probe_image_view = 2131296955;
        public static final int probe_instructions = 2131296956;
        public static final int probe_media_play_button = 2131296957;
        public static final int probe_pager = 2131296958;
        public static final int probe_plain_text = 2131296959;
        public static final int probe_question = 2131296960;
        public static final int probe_question_title = 2131296961;
        public static final int probe_scroller = 2131296962;
        public static final int probe_text_stub = 2131296963;
        public static final int probe_title = 2131296964;
        public static final int prompt_text_stub = 2131296972;
        public static final int question_stub = 2131296973;
        public static final int result_confidence_level = 2131296990;
        public static final int result_icon = 2131296991;
        public static final int result_image_holder = 2131296992;
        public static final int result_label = 2131296993;
        public static final int result_state = 2131296994;
        public static final int row_choices_container = 2131297007;
        public static final int row_prompt_cell = 2131297010;
        public static final int row_remediation_text_stub = 2131297011;
        public static final int scroll_transcript = 2131297024;
        public static final int select_correct = 2131297053;
        public static final int select_text_label = 2131297055;
        public static final int selectableTextView = 2131297056;
        public static final int sound_spinner = 2131297080;
        public static final int spinner = 2131297094;
        public static final int study_flip_container = 2131297123;
        public static final int submit_button = 2131297127;
        public static final int text_audio_transcript = 2131297154;
        public static final int text_select_answer = 2131297158;
        public static final int view_attachment = 2131297223;
        public static final int vs_choice = 2131297236;
        public static final int your_answer = 2131297257;
    }

    public static final class integer {
        public static final int card_flip_time_half = 2131361797;
        public static final int card_flip_time_scale = 2131361798;
    }

    public static final class layout {
        public static final int activity_image_inspection = 2131492894;
        public static final int control_answer_list_header = 2131492912;
        public static final int control_answer_result_item = 2131492913;
        public static final int control_card_answer_fill = 2131492914;
        public static final int control_card_answer_match = 2131492915;
        public static final int control_card_challenge = 2131492916;
        public static final int control_card_question_layout = 2131492917;
        public static final int control_card_question_list = 2131492918;
        public static final int control_card_result_fill = 2131492919;
        public static final int control_card_result_match = 2131492920;
        public static final int control_card_result_single = 2131492921;
        public static final int control_card_selecttext_question = 2131492922;
        public static final int control_card_selecttext_result = 2131492923;
        public static final int control_challenge_layout = 2131492924;
        public static final int control_confidence_button = 2131492925;
        public static final int control_confidence_buttons = 2131492926;
        public static final int control_confidence_icon_button = 2131492927;
        public static final int control_confidence_result = 2131492928;
        public static final int control_multimedia_thumbnail = 2131492935;
        public static final int control_probe_answer_list_item = 2131492936;
        public static final int control_probe_match_header = 2131492937;
        public static final int control_question_header = 2131492939;
        public static final int control_question_html_text_view = 2131492940;
        public static final int control_question_plain_text_view = 2131492941;
        public static final int fragment_card_stack = 2131492965;
        public static final int fragment_flash_card = 2131492971;
        public static final int fragment_flash_card_face = 2131492972;
        public static final int fragment_flashcard_pager = 2131492973;
        public static final int fragment_probe_pager = 2131492980;
        public static final int probe_matching_choice_layout = 2131493086;
        public static final int probe_matching_row_layout = 2131493087;
        public static final int probe_selecttext_row_layout = 2131493088;
    }

    public static final class raw {
        public static final int fillin_template = 2131820548;
        public static final int html_text_template = 2131820552;
        public static final int html_text_template_horizontal_centered = 2131820553;
    }

    public static final class string {
        public static final int accessibility_action_toggle = 2131886112;
        public static final int accessibility_checkbox_button = 2131886121;
        public static final int accessibility_checked = 2131886122;
        public static final int accessibility_double_tap_to_toggle = 2131886125;
        public static final int accessibility_list_item = 2131886132;
        public static final int accessibility_matching_change_hint = 2131886134;
        public static final int accessibility_matching_matched_with = 2131886135;
        public static final int accessibility_matching_not_matched = 2131886136;
        public static final int accessibility_matching_selected_hint = 2131886137;
        public static final int accessibility_matching_switch_hint = 2131886138;
        public static final int accessibility_minus = 2131886139;
        public static final int accessibility_multiple_choice_answer_content_description = 2131886140;
        public static final int accessibility_not_selected = 2131886142;
        public static final int accessibility_plus = 2131886148;
        public static final int accessibility_radio_button = 2131886150;
        public static final int accessibility_selected = 2131886152;
        public static final int accessibility_subscript = 2131886155;
        public static final int accessibility_superscript = 2131886156;
        public static final int accessibility_unchecked = 2131886164;
        public static final int adaptive_engine_error_text = 2131886173;
        public static final int adaptive_engine_error_title = 2131886174;
        public static final int answer_correct_access = 2131886190;
        public static final int answer_in_box_prompt = 2131886191;
        public static final int answer_in_box_prompt_plural = 2131886192;
        public static final int answer_incorrect_access = 2131886193;
        public static final int answer_submit = 2131886194;
        public static final int app_name = 2131886195;
        public static final int audio_playback_error_text = 2131886211;
        public static final int audio_playback_error_title = 2131886212;
        public static final int audio_transcript = 2131886213;
        public static final int blank_text_value = 2131886241;
        public static final int button_done = 2131886250;
        public static final int button_next = 2131886251;
        public static final int button_ok = 2131886252;
        public static final int button_play = 2131886253;
        public static final int button_reset = 2131886254;
        public static final int button_stop = 2131886255;
        public static final int cancel = 2131886263;
        public static final int challenge = 2131886265;
        public static final int confidence_tell = 2131886308;
        public static final int correct = 2131886311;
        public static final int correct_answer = 2131886312;
        public static final int deconstruct_prompt = 2131886313;
        public static final int explanation = 2131886339;
        public static final int fill_in_remediation_or = 2131886358;
        public static final int finish_button = 2131886359;
        public static final int flash_cards_complete_message = 2131886361;
        public static final int flash_cards_complete_title = 2131886362;
        public static final int flip_action_button_text = 2131886363;
        public static final int incorrect = 2131886441;
        public static final int matching_no_match = 2131886499;
        public static final int message_hint = 2131886529;
        public static final int no_answer_entered = 2131886603;
        public static final int no_answer_selected = 2131886604;
        public static final int no_question_decoded = 2131886607;
        public static final int probe_id_debug_text = 2131886662;
        public static final int question_correct_access = 2131886675;
        public static final int question_incorrect_access = 2131886676;
        public static final int question_text_access = 2131886677;
        public static final int reasons = 2131886683;
        public static final int select_all_that_apply = 2131886714;
        public static final int select_answer = 2131886715;
        public static final int type_correction = 2131886765;
        public static final int your_answer = 2131886784;
    }

    public static final class style {
        public static final int AnswerListItemText = 2131951630;
        public static final int BlueButtonStyle = 2131951912;
        public static final int ConfidenceButtonIconStyle = 2131951919;
        public static final int ConfidenceButtonStyle = 2131951920;
        public static final int ConfidenceLabelStyle = 2131951921;
        public static final int GreyButtonStyle = 2131951925;
        public static final int MultiSelectCheckBoxTheme = 2131951947;
        public static final int RedButtonStyle = 2131952001;
        public static final int RoundedBgTextView = 2131952009;
        public static final int SingleSelectRadioButtonTheme = 2131952093;
        public static final int Widget_RoundedBackground = 2131952832;
        public static final int Widget_RoundedBackground_SampleTextView = 2131952833;
    }

    public static final class styleable {
        public static final int MaxHeightNestedScrollView_maxHeight = 0;
        public static final int TextRoundedBgHelper_roundedTextDrawable = 0;
        public static final int TextRoundedBgHelper_roundedTextDrawableLeft = 1;
        public static final int TextRoundedBgHelper_roundedTextDrawableMid = 2;
        public static final int TextRoundedBgHelper_roundedTextDrawableRight = 3;
        public static final int TextRoundedBgHelper_roundedTextHorizontalPadding = 4;
        public static final int TextRoundedBgHelper_roundedTextVerticalPadding = 5;
        public static final int[] MaxHeightNestedScrollView = {R.attr.maxHeight};
        public static final int[] TextRoundedBgHelper = {R.attr.roundedTextDrawable, R.attr.roundedTextDrawableLeft, R.attr.roundedTextDrawableMid, R.attr.roundedTextDrawableRight, R.attr.roundedTextHorizontalPadding, R.attr.roundedTextVerticalPadding};
    }

    private R() {
    }
}
