package com.normerex.caller;

public final class R {
  private R() {}

  public static final class color {
    public static int accent = 2131034137;

    public static int accent_dark = 2131034138;

    public static int accent_soft = 2131034141;

    public static int bg_card = 2131034148;

    public static int bg_field = 2131034149;

    public static int bg_page = 2131034150;

    public static int black = 2131034151;

    public static int brand_green = 2131034152;

    public static int danger = 2131034167;

    public static int ink = 2131034216;

    public static int line = 2131034217;

    public static int nav_item_color = 2131034872;

    public static int primary_dark = 2131034875;

    public static int radio_color = 2131034884;

    public static int sub = 2131034891;

    public static int white = 2131034900;

    private color() {}
  }

  public static final class drawable {
    public static int bg_avatar = 2131165306;

    public static int bg_button_primary = 2131165307;

    public static int bg_button_secondary = 2131165308;

    public static int bg_button_success = 2131165309;

    public static int bg_card = 2131165310;

    public static int bg_chip_selected = 2131165311;

    public static int bg_chip_unselected = 2131165312;

    public static int bg_circle_gray = 2131165313;

    public static int bg_circle_green = 2131165314;

    public static int bg_dialog = 2131165315;

    public static int bg_field = 2131165316;

    public static int bg_pill_row = 2131165317;

    public static int bg_record_circle = 2131165318;

    public static int bg_record_circle_pressed = 2131165319;

    public static int bg_segment_container = 2131165320;

    public static int bg_segment_selected = 2131165321;

    public static int ic_add = 2131165335;

    public static int ic_cast = 2131165343;

    public static int ic_check = 2131165344;

    public static int ic_cloud = 2131165347;

    public static int ic_folder = 2131165348;

    public static int ic_home = 2131165349;

    public static int ic_launcher_background = 2131165351;

    public static int ic_launcher_foreground = 2131165352;

    public static int ic_mic = 2131165356;

    public static int ic_person = 2131165361;

    public static int ic_refresh = 2131165362;

    public static int ic_send = 2131165364;

    public static int ic_settings = 2131165365;

    public static int ic_toolbox = 2131165366;

    private drawable() {}
  }

  public static final class id {
    public static int autoHistoryContainer = 2131230801;

    public static int autoPanel = 2131230802;

    public static int bottomNav = 2131230809;

    public static int btnAddManual = 2131230811;

    public static int btnCancelManual = 2131230812;

    public static int btnDialogOk = 2131230813;

    public static int btnDialogOkText = 2131230814;

    public static int btnLogin = 2131230815;

    public static int btnLoginOk = 2131230816;

    public static int btnLoginRegister = 2131230817;

    public static int btnOpenFolder = 2131230818;

    public static int btnPickFile = 2131230819;

    public static int btnRecord = 2131230820;

    public static int btnReload = 2131230821;

    public static int btnSave = 2131230822;

    public static int btnSaveManual = 2131230823;

    public static int btnSearchDevices = 2131230824;

    public static int btnSend = 2131230825;

    public static int cardConnStatus = 2131230828;

    public static int cardText = 2131230829;

    public static int cardVoice = 2131230830;

    public static int chipContainer = 2131230840;

    public static int connDot = 2131230850;

    public static int dialogMessage = 2131230873;

    public static int dialogTitle = 2131230874;

    public static int etCounter = 2131230902;

    public static int etCustom = 2131230903;

    public static int etDuration = 2131230904;

    public static int etLoginPwd = 2131230905;

    public static int etLoginUser = 2131230906;

    public static int etManualIp = 2131230907;

    public static int etManualPort = 2131230908;

    public static int etNumber = 2131230909;

    public static int etRepeat = 2131230910;

    public static int etVoiceCounter = 2131230911;

    public static int etVoiceNumber = 2131230912;

    public static int lvHistory = 2131230969;

    public static int manualDeviceContainer = 2131230971;

    public static int manualInputPanel = 2131230972;

    public static int manualPanel = 2131230973;

    public static int manualSavedPanel = 2131230974;

    public static int myDot = 2131231033;

    public static int nav_home = 2131231034;

    public static int nav_host = 2131231035;

    public static int nav_settings = 2131231036;

    public static int nav_toolbox = 2131231037;

    public static int pbDownload = 2131231079;

    public static int pbUpload = 2131231080;

    public static int radioAuto = 2131231090;

    public static int radioManual = 2131231091;

    public static int rateContainer = 2131231092;

    public static int remoteList = 2131231095;

    public static int rowAuto = 2131231103;

    public static int rowManual = 2131231104;

    public static int spinnerDevices = 2131231142;

    public static int swSpeak = 2131231162;

    public static int tabText = 2131231164;

    public static int tabVoice = 2131231165;

    public static int tvAbout = 2131231214;

    public static int tvAutoHistoryTitle = 2131231215;

    public static int tvBtnLogin = 2131231216;

    public static int tvBtnRegister = 2131231217;

    public static int tvConnDevice = 2131231218;

    public static int tvConnIp = 2131231219;

    public static int tvConnStatus = 2131231220;

    public static int tvDeviceHint = 2131231221;

    public static int tvDownStatus = 2131231222;

    public static int tvEmpty = 2131231223;

    public static int tvLoginBtnText = 2131231224;

    public static int tvLoginError = 2131231225;

    public static int tvLoginHint = 2131231226;

    public static int tvLoginName = 2131231227;

    public static int tvMyDeviceIp = 2131231228;

    public static int tvMyDeviceName = 2131231229;

    public static int tvMyStatus = 2131231230;

    public static int tvRecord = 2131231231;

    public static int tvRemoteEmpty = 2131231232;

    public static int tvUpStatus = 2131231233;

    private id() {}
  }

  public static final class layout {
    public static int activity_main = 2131427356;

    public static int dialog_login = 2131427373;

    public static int dialog_notice = 2131427374;

    public static int fragment_home = 2131427375;

    public static int fragment_settings = 2131427376;

    public static int fragment_toolbox = 2131427377;

    private layout() {}
  }

  public static final class menu {
    public static int bottom_nav_menu = 2131558400;

    private menu() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131623938;

    public static int ic_launcher_round = 2131623939;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 2131755036;

    public static int tab_home = 2131755175;

    public static int tab_settings = 2131755176;

    public static int tab_toolbox = 2131755177;

    private string() {}
  }

  public static final class style {
    public static int SettingLabel = 2131820885;

    public static int Theme_LanCaller = 2131821096;

    private style() {}
  }
}
