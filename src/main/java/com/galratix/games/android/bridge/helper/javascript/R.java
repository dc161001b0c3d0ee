package com.galratix.games.android.bridge.helper.javascript;

public final class R {
  private R() {
  }
}
