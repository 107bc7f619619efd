/*
 * Holds one winning-deal score rebuilt from a stream, with the alias read as UTF and then score,
 * moves and play time read as ints. It also supplies a comparator that orders scores by ascending
 * moves.
 */
package com.cyreno.solitairenativeandroidutils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Comparator;

class WinDealScore implements Serializable
{
	static final long serialVersionUID = 1L;
	
	public String alias;
	public int score;
	public int moves;
	public int playTime;

	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException
	{
		alias = ois.readUTF();
		score = ois.readInt();
		moves = ois.readInt();
		playTime = ois.readInt();
	}

	private void writeObject(ObjectOutputStream oos) throws IOException
	{
	}
	
	public static Comparator<WinDealScore> getMovesComparator()
	{
		return new Comparator<WinDealScore>()
		{
			@Override
			public int compare(WinDealScore s1, WinDealScore s2)
			{
				// Equal move counts compare as 0, so a stable sort keeps their prior order.
				if (s1.moves == s2.moves) return 0;
				return s1.moves > s2.moves ? 1 : -1;
			}
		};
	}
}
