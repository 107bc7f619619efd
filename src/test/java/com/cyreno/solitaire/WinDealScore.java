/*
 * A score record written as alias by writeUTF, then score, moves and play time by writeInt,
 * through DailyChallengeArchive.write.
 */
package com.cyreno.solitaire;

import java.io.*;

/** A score as the old game saved it: suid 1, values by writeObject alone. */
public class WinDealScore implements Serializable {
	static final long serialVersionUID = 1L;
	private final Object[] v;
	public WinDealScore(String alias, int score, int moves, int playTime) { v = new Object[] {alias, score, moves, playTime}; }
	private void writeObject(ObjectOutputStream out) throws IOException { DailyChallengeArchive.write(out, v); }
}
