package com.lanredex.motogp2011;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int default_splash=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int infobut=0x7f020002;
        public static final int logo_minititlebar=0x7f020003;
        public static final int main_titlebar=0x7f020004;
        public static final int menu_info=0x7f020005;
        public static final int menu_news=0x7f020006;
        public static final int menu_race=0x7f020007;
        public static final int menu_settings=0x7f020008;
        public static final int toptitle=0x7f020009;
    }
    public static final class id {
        public static final int AgreeButton=0x7f05000c;
        public static final int BusyInd=0x7f050003;
        public static final int DisagreeButton=0x7f05000d;
        public static final int Eula_ButtonLayout=0x7f05000b;
        public static final int Eula_ScrollView=0x7f050009;
        public static final int Eula_Text=0x7f05000a;
        public static final int ImageView01=0x7f050014;
        public static final int InfoButton=0x7f05000f;
        public static final int LinearLayout01=0x7f050016;
        public static final int LogoImage=0x7f050002;
        public static final int ProgressBack=0x7f05001e;
        public static final int ProgressBar01=0x7f05001f;
        public static final int ProgressTextView01=0x7f050020;
        public static final int ProgressView_layout=0x7f05001d;
        public static final int SplashLayout01=0x7f050008;
        public static final int TableLayout01=0x7f050012;
        public static final int TableRow01=0x7f050013;
        public static final int TableRow02=0x7f050015;
        public static final int TitleText=0x7f050004;
        public static final int UpdateBack=0x7f050023;
        public static final int UpdateBar01=0x7f050024;
        public static final int UpdateTextView01=0x7f050025;
        public static final int UpdateView_layout=0x7f050022;
        public static final int VideoView=0x7f050026;
        public static final int account_layout=0x7f050000;
        public static final int account_webview=0x7f050007;
        public static final int accountweb_layout=0x7f050006;
        public static final int buttonBar=0x7f050017;
        public static final int buttonLayout=0x7f050018;
        public static final int cancelButton=0x7f050005;
        public static final int infoView=0x7f050011;
        public static final int infobase_Layout=0x7f05000e;
        public static final int menu_info=0x7f05001a;
        public static final int menu_news=0x7f05001b;
        public static final int menu_race=0x7f050019;
        public static final int menu_settings=0x7f05001c;
        public static final int splashscreen=0x7f050021;
        public static final int topbar_layout=0x7f050001;
        public static final int webview_layout=0x7f050010;
    }
    public static final class layout {
        public static final int account=0x7f030000;
        public static final int blank=0x7f030001;
        public static final int button_off=0x7f030002;
        public static final int button_on=0x7f030003;
        public static final int buttonselector=0x7f030004;
        public static final int eula=0x7f030005;
        public static final int infobase=0x7f030006;
        public static final int main=0x7f030007;
        public static final int progress=0x7f030008;
        public static final int splash=0x7f030009;
        public static final int updates=0x7f03000a;
        public static final int video=0x7f03000b;
    }
    public static final class string {
        public static final int ClearLocalStore=0x7f04000a;
        public static final int EULAText01=0x7f04000c;
        public static final int FadeCars=0x7f040009;
        public static final int HideStoppedCars=0x7f040008;
        public static final int IAgree=0x7f04000e;
        public static final int IDisagree=0x7f04000d;
        public static final int InfoButText=0x7f040002;
        public static final int OverlayCommentary=0x7f040007;
        public static final int Session=0x7f040004;
        public static final int ShowTips=0x7f040006;
        public static final int Start=0x7f040005;
        public static final int Track=0x7f040003;
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
        public static final int setup_name=0x7f04000b;
    }
}
