package dorravia.unity.sdk;

/**
 * The login SDK's settings that the Unity side may set before it opens {@link LoginActivity}.
 */
public final class DorraviaSDK
{
  /** Appended to the web view's user agent by {@link LoginActivity}. */
  public static String UserAgent = " DorraviaSDK";

  /**
   * Only holds static settings. The leading space in UserAgent keeps it apart from the agent it is
   * appended to.
   */
  private DorraviaSDK(){}
}
