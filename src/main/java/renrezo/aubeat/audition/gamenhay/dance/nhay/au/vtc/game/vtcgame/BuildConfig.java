package renrezo.aubeat.audition.gamenhay.dance.nhay.au.vtc.game.vtcgame;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "renrezo.aubeat.audition.gamenhay.dance.nhay.au.vtc.game.vtcgame";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3.2.200";
  public static final int VERSION_CODE = 91;
}
