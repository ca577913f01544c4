package com.amazon.android.apay.commonlibrary;

public final class R {
  private R() {}

  public static final class color {
    public static int user_context_msg_color = 2131100781;

    private color() {}
  }

  public static final class dimen {
    public static int loading_text_size = 2131165378;

    public static int texts_padding = 2131166391;

    private dimen() {}
  }

  public static final class id {
    public static int loading_spinner = 2131296730;

    public static int loading_text = 2131296731;

    private id() {}
  }

  public static final class layout {
    public static int browsing_activity = 2131492906;

    private layout() {}
  }

  public static final class string {
    public static int ApaySDKBrowsingRole = 2131886082;

    public static int ApaySDKPaymentMetadataRole = 2131886083;

    public static int canceling_your_amazon_pay_transaction = 2131886144;

    private string() {}
  }

  public static final class style {
    public static int AppTheme_Opaque = 2131951631;

    public static int AppTheme_Translucent = 2131951630;

    private style() {}
  }
}
