package com.prinedex.ncam;

/**
 * Holds the integer ids of the app's string resources, one constant per string. Each value must
 * match its entry in the packaged resource table. A value that points at another entry loads the
 * wrong string or fails the lookup at run time.
 */
public final class R$string {
    /**
     * Every field is a compile-time constant, so Java copies the value into each class that reads
     * it. After changing a value here, rebuild every class that uses the constant, or the old
     * value stays in that compiled class.
     */
    public static final int common_app_about_content_email___nol10n = 2131427328;
    public static final int common_app_about_content_web___nol10n = 2131427329;
    public static final int common_app_about_copyright___nol10n = 2131427330;
    public static final int common_app_about_make_translation_btn___nol10n = 2131427331;
    public static final int common_app_about_translation_danish___nol10n = 2131427332;
    public static final int common_app_about_translation_deutch___nol10n = 2131427333;
    public static final int common_app_about_translation_french___nol10n = 2131427334;
    public static final int common_app_about_translation_hebrew___nol10n = 2131427335;
    public static final int common_app_about_translation_italian___nol10n = 2131427336;
    public static final int common_app_about_translation_portusuese_br___nol10n = 2131427337;
    public static final int common_app_about_translation_russian___nol10n = 2131427338;
    public static final int common_app_about_translation_spanish___nol10n = 2131427339;
    public static final int common_app_about_translation_spanish_us___nol10n = 2131427340;
    public static final int common_app_about_translation_thai___nol10n = 2131427341;
    public static final int common_app_about_translation_turkish___nol10n = 2131427342;
    public static final int common_app_email___nol10n = 2131427343;
    public static final int common_app_name___nol10n = 2131427344;
    public static final int common_app_version_name___nol10n = 2131427345;
    /**
     * The values are consecutive, from 2131427328 on the first field to 2131427430 on the last,
     * which gives 103 ids for 103 fields. Each id appears exactly once.
     */
    public static final int common_init_library_loading_fail = 2131427346;
    public static final int common_init_library_loading_fail_message = 2131427347;
    public static final int common_msg_wait = 2131427348;
    public static final int crop_activity_label = 2131427349;
    public static final int crop_dialog_error_msg_picasa_fail = 2131427350;
    public static final int crop_dialog_error_title_network_fail = 2131427351;
    public static final int crop_msg_multiface_crop_help = 2131427352;
    /**
     * These two fields are in name order, but their values are swapped: crop_msg_saving_image
     * holds 2131427353 and crop_msg_save_error holds 2131427354. Always look an id up by its name,
     * never by its position in this list.
     */
    public static final int crop_msg_save_error = 2131427354;
    public static final int crop_msg_saving_image = 2131427353;
    public static final int crop_msg_wallpaper___notused = 2131427355;
    public static final int crop_storage_toast_no_storage = 2131427356;
    public static final int crop_storage_toast_not_enough_space = 2131427357;
    public static final int crop_storage_toast_preparing_sd = 2131427358;
    public static final int effect_interaction_hint_move = 2131427359;
    public static final int effect_interaction_hint_rotate = 2131427360;
    public static final int effect_interaction_hint_shake = 2131427361;
    public static final int effect_interaction_hint_tap = 2131427362;
    public static final int effect_interaction_hint_zoom = 2131427363;
    public static final int effect_name_bigface = 2131427364;
    public static final int effect_name_colorskin = 2131427365;
    public static final int effect_name_convex = 2131427366;
    public static final int effect_name_edge = 2131427367;
    public static final int effect_name_kaleidoscope = 2131427368;
    public static final int effect_name_lighttunnel = 2131427369;
    public static final int effect_name_mirror = 2131427370;
    public static final int effect_name_normal = 2131427371;
    public static final int effect_name_patternhatching = 2131427372;
    public static final int effect_name_pencilsketch = 2131427373;
    public static final int effect_name_popart = 2131427374;
    public static final int effect_name_rainbow = 2131427375;
    public static final int effect_name_retro = 2131427376;
    public static final int effect_name_smallface = 2131427377;
    public static final int effect_name_squeeze = 2131427378;
    public static final int effect_name_squeezedual = 2131427379;
    public static final int effect_name_stretch = 2131427380;
    public static final int effect_name_twirl = 2131427381;
    public static final int effect_toast_msg_list_click___notused = 2131427382;
    public static final int gallery_dialog_msg_delete_confirm = 2131427383;
    public static final int gallery_intent_chooser_title_share_with = 2131427384;
    public static final int gallery_menu_title_delete = 2131427385;
    public static final int l10n_activity_name = 2131427386;
    public static final int l10n_dialog_mount_msg = 2131427387;
    public static final int l10n_dialog_mount_title = 2131427388;
    public static final int l10n_dialog_unmount_msg = 2131427389;
    public static final int l10n_dialog_unmount_title = 2131427390;
    public static final int l10n_edit_original = 2131427391;
    public static final int l10n_edit_resource_id = 2131427392;
    public static final int l10n_edit_save_button = 2131427393;
    public static final int l10n_edit_translating_msg = 2131427394;
    public static final int l10n_edit_translation = 2131427395;
    public static final int l10n_edit_translation_error = 2131427396;
    public static final int l10n_edit_user_string_hint = 2131427397;
    public static final int l10n_edit_voice_recognition_msg = 2131427398;
    public static final int l10n_edit_voice_recognition_no_recognition = 2131427399;
    public static final int l10n_list_all_clear_confirm = 2131427400;
    public static final int l10n_list_label_translated = 2131427401;
    public static final int l10n_list_label_untranslated = 2131427402;
    public static final int l10n_list_mailer_not_found = 2131427403;
    public static final int l10n_list_menu_all_clear = 2131427404;
    public static final int l10n_list_menu_mount_mytranslation = 2131427405;
    public static final int l10n_list_menu_search = 2131427406;
    public static final int l10n_list_menu_send_mail = 2131427407;
    public static final int l10n_list_menu_unmount_mytranslation = 2131427408;
    public static final int l10n_list_prompt_translation_lang = 2131427409;
    public static final int l10n_list_send_mail_confirm = 2131427410;
    public static final int l10n_no_resource = 2131427411;
    public static final int l10n_toast_cant_read_resource = 2131427412;
    public static final int l10n_toast_cant_write_resource = 2131427413;
    public static final int l10n_toast_no_selection = 2131427414;
    public static final int l10n_toast_no_translated_string = 2131427415;
    public static final int l10n_toast_no_user_resource = 2131427416;
    /**
     * The ids are plain ints with no type attached. Passing one where a drawable or dimension id
     * is expected still compiles, but the lookup fails at run time.
     */
    public static final int main_dialog_error_msg_cannot_connect_camera = 2131427417;
    public static final int main_dialog_error_msg_image_source = 2131427418;
    public static final int main_dialog_error_title = 2131427419;
    public static final int main_dialog_msg_image_source_select_check = 2131427420;
    public static final int main_dialog_msg_image_source_select_info = 2131427421;
    public static final int main_dialog_msg_quit_confirm = 2131427422;
    public static final int main_dialog_msg_safe_mode_confirm___notused = 2131427423;
    public static final int main_menu_title_about = 2131427424;
    public static final int main_menu_title_help___notused = 2131427425;
    public static final int main_menu_title_info = 2131427426;
    public static final int main_storage_toast_sd_not_available = 2131427427;
    public static final int main_storage_toast_sd_not_writable = 2131427428;
    public static final int main_toast_msg_default_preview_size_selected = 2131427429;
    public static final int main_toast_msg_optimal_preview_size_selected = 2131427430;
}
