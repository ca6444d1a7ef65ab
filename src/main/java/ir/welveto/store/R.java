package ir.welveto.store;

public final class R {
  private R() {}
  public static final class color {
    private color() {}
    public static int welveto_launcher_background = 0x7f020004;
  }

  public static final class drawable {
    private drawable() {}
    public static int welveto_cart = 0x7f040001;
    public static int welveto_category_bracelet = 0x7f040002;
    public static int welveto_category_earrings = 0x7f040003;
    public static int welveto_category_necklace = 0x7f040004;
    public static int welveto_category_ring = 0x7f040005;
    public static int welveto_category_service = 0x7f040006;
    public static int welveto_favorite = 0x7f040007;
    public static int welveto_hero = 0x7f040008;
    public static int welveto_launcher_foreground = 0x7f040009;
    public static int welveto_location = 0x7f04000a;
    public static int welveto_logo = 0x7f04000b;
    public static int welveto_profile = 0x7f04000c;
    public static int welveto_search = 0x7f04000d;
  }

  public static final class font {
    private font() {}
    public static int welveto_sans = 0x7f050000;
    public static int welveto_sans_bold = 0x7f050001;
  }

  public static final class mipmap {
    private mipmap() {}
    public static int ic_launcher = 0x7f090000;
  }

  public static final class string {
    private string() {}
    public static int app_name = 0x7f0a0001;
  }

  public static final class style {
    private style() {}
    public static int Theme_WelvetoStore = 0x7f0b0008;
  }

  public static final class xml {
    private xml() {}
    public static int backup_rules = 0x7f0d0000;
    public static int data_extraction_rules = 0x7f0d0001;
  }
}
