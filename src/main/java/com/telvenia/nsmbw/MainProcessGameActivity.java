/*
 * Reuses GameActivity unchanged under its own activity class name.
 */
package com.telvenia.nsmbw;

public final class MainProcessGameActivity extends GameActivity {
}
