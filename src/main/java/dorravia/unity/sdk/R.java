package dorravia.unity.sdk;

public final class R
{
	private R(){}
}
