package peldatra.megalibreria;

public final class R {
    public static final class anim {
        public static final int appear = 0x7f040000;
        public static final int disappear = 0x7f040001;
        public static final int grow_from_bottom = 0x7f040002;
        public static final int grow_from_bottomleft_to_topright = 0x7f040003;
        public static final int grow_from_bottomright_to_topleft = 0x7f040004;
        public static final int grow_from_top = 0x7f040005;
        public static final int grow_from_topleft_to_bottomright = 0x7f040006;
        public static final int grow_from_topright_to_bottomleft = 0x7f040007;
        public static final int page = 0x7f040008;
        public static final int page_almost_disappear = 0x7f040009;
        public static final int page_disappear = 0x7f04000a;
        public static final int page_show_always = 0x7f04000b;
        public static final int pump_bottom = 0x7f04000c;
        public static final int pump_top = 0x7f04000d;
        public static final int shrink_from_bottom = 0x7f04000e;
        public static final int shrink_from_bottomleft_to_topright = 0x7f04000f;
        public static final int shrink_from_bottomright_to_topleft = 0x7f040010;
        public static final int shrink_from_top = 0x7f040011;
        public static final int shrink_from_topleft_to_bottomright = 0x7f040012;
        public static final int shrink_from_topright_to_bottomleft = 0x7f040013;
        public static final int slide_left_in = 0x7f040014;
        public static final int slide_left_out = 0x7f040015;
        public static final int slide_right_in = 0x7f040016;
        public static final int slide_right_out = 0x7f040017;
        public static final int up_out = 0x7f040018;
        public static final int zoom = 0x7f040019;
        public static final int zoom_almost_disappear = 0x7f04001a;
        public static final int zoom_disappear = 0x7f04001b;
    }

    public static final class array {
        public static final int color_mode_labels = 0x7f0a000a;
        public static final int color_modes = 0x7f0a000b;
        public static final int fade_speed_labels = 0x7f0a0005;
        public static final int fade_speeds = 0x7f0a0004;
        public static final int orientation_labels = 0x7f0a0008;
        public static final int orientations = 0x7f0a0009;
        public static final int page_animation_labels = 0x7f0a0003;
        public static final int page_animations = 0x7f0a0002;
        public static final int zoom_animation_labels = 0x7f0a0001;
        public static final int zoom_animations = 0x7f0a0000;
        public static final int zoom_increment_labels = 0x7f0a0006;
        public static final int zoom_increments = 0x7f0a0007;
    }

    public static final class attr {
    }

    public static final class color {
        public static final int arancio = 0x7f060019;
        public static final int arancio_iscrizione = 0x7f060018;
        public static final int azzurro = 0x7f060004;
        public static final int azzurro_chiaro = 0x7f060007;
        public static final int azzurro_info = 0x7f06001d;
        public static final int bianco = 0x7f060002;
        public static final int black = 0x7f06000c;
        public static final int blu = 0x7f060001;
        public static final int blu_sfondo = 0x7f06001f;
        public static final int blu_sfondo1 = 0x7f06001e;
        public static final int blue = 0x7f06000b;
        public static final int click = 0x7f060003;
        public static final int dark_blue = 0x7f060010;
        public static final int dark_gray = 0x7f060011;
        public static final int dark_red = 0x7f06000e;
        public static final int fucsia = 0x7f060013;
        public static final int giallo = 0x7f060014;
        public static final int gray = 0x7f06000d;
        public static final int green = 0x7f06000a;
        public static final int grigio_chiaro = 0x7f06001c;
        public static final int light_blue = 0x7f06000f;
        public static final int light_gray = 0x7f060012;
        public static final int light_red = 0x7f060009;
        public static final int nero = 0x7f060005;
        public static final int opacita = 0x7f060006;
        public static final int opacita_pesante = 0x7f06001b;
        public static final int red = 0x7f060008;
        public static final int rosso = 0x7f060000;
        public static final int rosso_archivio = 0x7f060017;
        public static final int trasparente = 0x7f06001a;
        public static final int verde = 0x7f060015;
        public static final int verde_libreria = 0x7f060016;
    }

    public static final class dimen {
        public static final int altezza_copertine_reader = 0x7f07000f;
        public static final int altezza_copertine_scarica = 0x7f070010;
        public static final int altezza_hud = 0x7f07000d;
        public static final int altezza_image = 0x7f070013;
        public static final int altezza_logo = 0x7f07001d;
        public static final int altezza_slider = 0x7f07000e;
        public static final int dashboard_button_height = 0x7f070000;
        public static final int dashboard_button_width = 0x7f070001;
        public static final int dashboard_padding = 0x7f070002;
        public static final int larghezza_pulsante = 0x7f070016;
        public static final int logo_info = 0x7f070019;
        public static final int more_item_text_size = 0x7f070003;
        public static final int padding = 0x7f070012;
        public static final int padding_allineamento = 0x7f07001a;
        public static final int padding_fit = 0x7f070017;
        public static final int padding_fit_small = 0x7f07001e;
        public static final int padding_gallery = 0x7f07001f;
        public static final int padding_logo = 0x7f070011;
        public static final int padding_splash = 0x7f070018;
        public static final int quick_action_height = 0x7f070004;
        public static final int quick_action_slider_height = 0x7f070005;
        public static final int size_caricamento_reader = 0x7f07000b;
        public static final int size_logo = 0x7f070006;
        public static final int size_menu = 0x7f07000a;
        public static final int size_primo_piano = 0x7f070007;
        public static final int size_sottotitolo_splash = 0x7f07001c;
        public static final int size_testi_popup = 0x7f07000c;
        public static final int size_titolo_coverflow = 0x7f070008;
        public static final int size_titolo_reader = 0x7f070009;
        public static final int size_titolo_splash = 0x7f07001b;
        public static final int spacing_landscape = 0x7f070015;
        public static final int spacing_portrait = 0x7f070014;
    }

    public static final class drawable {
        public static final int action_bar_bottom = 0x7f020000;
        public static final int action_bar_top = 0x7f020001;
        public static final int appfarm = 0x7f020002;
        public static final int arrow_down = 0x7f020003;
        public static final int arrow_up = 0x7f020004;
        public static final int background_item = 0x7f020005;
        public static final int blured = 0x7f020006;
        public static final int bordino_fucsia = 0x7f020007;
        public static final int btn_zoom_down = 0x7f020008;
        public static final int btn_zoom_down_disabled = 0x7f020009;
        public static final int btn_zoom_down_disabled_focused = 0x7f02000a;
        public static final int btn_zoom_down_normal = 0x7f02000b;
        public static final int btn_zoom_down_pressed = 0x7f02000c;
        public static final int btn_zoom_down_pressed2 = 0x7f02000d;
        public static final int btn_zoom_down_selected = 0x7f02000e;
        public static final int btn_zoom_up = 0x7f02000f;
        public static final int btn_zoom_up_disabled = 0x7f020010;
        public static final int btn_zoom_up_disabled_focused = 0x7f020011;
        public static final int btn_zoom_up_normal = 0x7f020012;
        public static final int btn_zoom_up_pressed = 0x7f020013;
        public static final int btn_zoom_up_pressed2 = 0x7f020014;
        public static final int btn_zoom_up_selected = 0x7f020015;
        public static final int btn_zoom_width = 0x7f020016;
        public static final int btn_zoom_width_normal = 0x7f020017;
        public static final int btn_zoom_width_pressed = 0x7f020018;
        public static final int btn_zoom_width_pressed2 = 0x7f020019;
        public static final int facebook_icon = 0x7f02001a;
        public static final int freccia_apri = 0x7f02001b;
        public static final int freccia_chiudi = 0x7f02001c;
        public static final int fumetto = 0x7f02001d;
        public static final int fumetto_archivio = 0x7f02001e;
        public static final int fumetto_info = 0x7f02001f;
        public static final int fumetto_iscrizione = 0x7f020020;
        public static final int fumetto_titolo = 0x7f020021;
        public static final int icon = 0x7f020022;
        public static final int image_click = 0x7f020023;
        public static final int leggi_click = 0x7f020024;
        public static final int leggi_off = 0x7f020025;
        public static final int leggi_on = 0x7f020026;
        public static final int logo = 0x7f020027;
        public static final int logo_splash = 0x7f020028;
        public static final int missing_picture = 0x7f020029;
        public static final int popup2 = 0x7f02002a;
        public static final int scarica_click = 0x7f02002b;
        public static final int scarica_off = 0x7f02002c;
        public static final int scarica_on = 0x7f02002d;
        public static final int sfondo = 0x7f02002e;
        public static final int sfondo_barra = 0x7f02002f;
        public static final int sfondo_barra_scorrimento = 0x7f020030;
        public static final int sfondo_inverso = 0x7f020031;
        public static final int sfondo_pulsante = 0x7f020032;
        public static final int sfondo_splash_land = 0x7f020033;
        public static final int splash = 0x7f020034;
        public static final int trasparenza = 0x7f020035;
    }

    public static final class id {
        public static final int View01 = 0x7f0b001f;
        public static final int arrow_down = 0x7f0b0026;
        public static final int arrow_up = 0x7f0b0025;
        public static final int edicola_adv_layout = 0x7f0b0000;
        public static final int edicola_fumetto_archivio = 0x7f0b0012;
        public static final int edicola_galleria = 0x7f0b000f;
        public static final int edicola_info = 0x7f0b0008;
        public static final int edicola_iscrizione = 0x7f0b0007;
        public static final int edicola_rivista_pulsante = 0x7f0b0011;
        public static final int edicola_rivista_testo = 0x7f0b0010;
        public static final int edicola_tariffe_immagine = 0x7f0b0001;
        public static final int edicola_tariffe_immagine_bordo = 0x7f0b0002;
        public static final int edicola_tariffe_immagine_click = 0x7f0b0003;
        public static final int edicola_tariffe_pulsante = 0x7f0b0006;
        public static final int edicola_tariffe_sottotesto = 0x7f0b0005;
        public static final int edicola_tariffe_testo = 0x7f0b0004;
        public static final int edicola_ultima_immagine = 0x7f0b0009;
        public static final int edicola_ultima_immagine_bordo = 0x7f0b000a;
        public static final int edicola_ultima_immagine_click = 0x7f0b000b;
        public static final int edicola_ultima_pulsante = 0x7f0b000e;
        public static final int edicola_ultima_sottotesto = 0x7f0b000d;
        public static final int edicola_ultima_testo = 0x7f0b000c;
        public static final int info_1 = 0x7f0b0014;
        public static final int info_1_2 = 0x7f0b0015;
        public static final int info_2 = 0x7f0b0016;
        public static final int info_5 = 0x7f0b0017;
        public static final int info_6 = 0x7f0b0018;
        public static final int info_7 = 0x7f0b0019;
        public static final int iscriviti_check_iscrizione = 0x7f0b001c;
        public static final int list_header_title = 0x7f0b001d;
        public static final int mega_libreria_caricamento_custom_prog = 0x7f0b0022;
        public static final int mega_libreria_caricamento_custom_titolo = 0x7f0b0021;
        public static final int mega_libreria_sfondo_dialog = 0x7f0b0020;
        public static final int mega_libreria_video_news_video = 0x7f0b0027;
        public static final int miniatura_selezione = 0x7f0b002a;
        public static final int miniatura_testo = 0x7f0b0029;
        public static final int miniatura_thumb = 0x7f0b0028;
        public static final int more_text_view = 0x7f0b0013;
        public static final int pager = 0x7f0b0031;
        public static final int quick_action_container = 0x7f0b002b;
        public static final int quick_action_content = 0x7f0b002f;
        public static final int quick_action_slider_content = 0x7f0b002e;
        public static final int reader_bar = 0x7f0b0036;
        public static final int reader_bar2 = 0x7f0b003c;
        public static final int reader_content = 0x7f0b003a;
        public static final int reader_handle = 0x7f0b0039;
        public static final int reader_handle_img = 0x7f0b003d;
        public static final int reader_hud = 0x7f0b0032;
        public static final int reader_page = 0x7f0b0037;
        public static final int reader_progress = 0x7f0b0030;
        public static final int reader_slider = 0x7f0b003b;
        public static final int reader_title = 0x7f0b0038;
        public static final int reader_view = 0x7f0b003e;
        public static final int reader_zoom_down = 0x7f0b0033;
        public static final int reader_zoom_up = 0x7f0b0035;
        public static final int reader_zoom_width = 0x7f0b0034;
        public static final int rivista_immagine = 0x7f0b003f;
        public static final int scroller = 0x7f0b0023;
        public static final int slider_image_bottom = 0x7f0b002d;
        public static final int slider_image_top = 0x7f0b002c;
        public static final int testo_benvenuto_notifica = 0x7f0b001a;
        public static final int testo_notifica = 0x7f0b001b;
        public static final int title = 0x7f0b001e;
        public static final int tracks = 0x7f0b0024;
    }

    public static final class layout {
        public static final int edicola = 0x7f030000;
        public static final int generic_list_more_item = 0x7f030001;
        public static final int info = 0x7f030002;
        public static final int iscriviti = 0x7f030003;
        public static final int list_header = 0x7f030004;
        public static final int mega_action_item = 0x7f030005;
        public static final int mega_caricamento = 0x7f030006;
        public static final int mega_popup = 0x7f030007;
        public static final int mega_video_news = 0x7f030008;
        public static final int miniatura = 0x7f030009;
        public static final int quick_action_layout = 0x7f03000a;
        public static final int reader = 0x7f03000b;
        public static final int rivista = 0x7f03000c;
        public static final int splash_activity = 0x7f03000d;
    }

    public static final class raw {
        public static final int gestures = 0x7f050000;
    }

    public static final class string {
        public static final int about = 0x7f080007;
        public static final int app_name = 0x7f080005;
        public static final int archivio = 0x7f08003a;
        public static final int cancel = 0x7f080017;
        public static final int caricamento = 0x7f080038;
        public static final int choose_file = 0x7f080012;
        public static final int clear_find_text = 0x7f080011;
        public static final int color_mode = 0x7f080031;
        public static final int default_color_mode = 0x7f080032;
        public static final int default_fade_speed = 0x7f080021;
        public static final int default_orientation = 0x7f080028;
        public static final int default_page_animation = 0x7f08001f;
        public static final int default_zoom_animation = 0x7f08001d;
        public static final int default_zoom_increment = 0x7f080023;
        public static final int dirs_first = 0x7f080025;
        public static final int edicola = 0x7f08003b;
        public static final int fade_speed = 0x7f080020;
        public static final int find_cancel_button = 0x7f080010;
        public static final int find_dialog_title = 0x7f08000e;
        public static final int find_go_button = 0x7f08000f;
        public static final int find_text = 0x7f08000d;
        public static final int fullscreen = 0x7f08002b;
        public static final int go_home = 0x7f080016;
        public static final int goto_page = 0x7f080008;
        public static final int goto_page_dialog_title = 0x7f080009;
        public static final int goto_page_go_button = 0x7f08000a;
        public static final int gray = 0x7f08002e;
        public static final int gray_sub = 0x7f08002f;
        public static final int hello = 0x7f080004;
        public static final int info = 0x7f08003d;
        public static final int invert = 0x7f080024;
        public static final int iscriviti = 0x7f08003c;
        public static final int libreria = 0x7f080039;
        public static final int more_label = 0x7f080006;
        public static final int no = 0x7f080001;
        public static final int notifiche = 0x7f080040;
        public static final int ok = 0x7f080000;
        public static final int omit_images = 0x7f080033;
        public static final int options = 0x7f08001a;
        public static final int orientation = 0x7f080027;
        public static final int page = 0x7f080030;
        public static final int page_animation = 0x7f08001e;
        public static final int page_of = 0x7f080019;
        public static final int page_with_volume = 0x7f08001b;
        public static final int render_ahead = 0x7f08002c;
        public static final int render_ahead_sub = 0x7f08002d;
        public static final int rotate_page_left = 0x7f08000b;
        public static final int rotate_page_right = 0x7f08000c;
        public static final int searching_for = 0x7f080018;
        public static final int selector = 0x7f08002a;
        public static final int set_as_home = 0x7f080015;
        public static final int show_extension = 0x7f080026;
        public static final int tariffa = 0x7f08003f;
        public static final int tariffe = 0x7f080045;
        public static final int tariffe_testo = 0x7f080046;
        public static final int testo_benvenuto_notifica = 0x7f080042;
        public static final int testo_notifica = 0x7f080041;
        public static final int titolo = 0x7f080037;
        public static final int toggle_fine_zoom = 0x7f080014;
        public static final int toggle_invert = 0x7f080013;
        public static final int ultima = 0x7f080043;
        public static final int ultima_rivista = 0x7f08003e;
        public static final int ultima_testo = 0x7f080044;
        public static final int vertical_scroll_lock = 0x7f080034;
        public static final int vertical_scroll_lock_sub = 0x7f080035;
        public static final int video_error_message = 0x7f080003;
        public static final int video_error_title = 0x7f080002;
        public static final int viewer = 0x7f080029;
        public static final int vuota = 0x7f080036;
        public static final int zoom_animation = 0x7f08001c;
        public static final int zoom_increment = 0x7f080022;
    }

    public static final class style {
        public static final int Animations = 0x7f090000;
        public static final int Animations_PopDownMenu = 0x7f090001;
        public static final int Animations_PopDownMenu_Center = 0x7f090002;
        public static final int Animations_PopDownMenu_Left = 0x7f090003;
        public static final int Animations_PopDownMenu_Reflect = 0x7f090005;
        public static final int Animations_PopDownMenu_Right = 0x7f090004;
        public static final int Animations_PopUpMenu = 0x7f090006;
        public static final int Animations_PopUpMenu_Center = 0x7f090007;
        public static final int Animations_PopUpMenu_Left = 0x7f090008;
        public static final int Animations_PopUpMenu_Reflect = 0x7f09000a;
        public static final int Animations_PopUpMenu_Right = 0x7f090009;
        public static final int Theme_CustomDialog = 0x7f09000b;
    }

    public static final class styleable {
        public static final int[] coverflow = { 16842828 };
        public static final int coverflow_android_galleryItemBackground = 0;
    }
}
