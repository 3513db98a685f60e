package com.calravio.webtop.server.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Line based difference of two files. The doDiff method returns a string
 * representation of the differences detected.
 */
public class Diff {

	private StringBuffer m_diffResult = new StringBuffer();
	// ----------------------- Constants -----------------------------------
	/** Sentinel "not real" max line number. */
	final int UNREAL = Integer.MAX_VALUE;

	// ----------------------- Fields from CMD line parms ------------------
	/** Data record on file specified with the old content. */
	private fileInfo oldinfo;

	/** Data record on file specified with the new content. */
	private fileInfo newinfo;

	/** Root node of the symbol tree. */
	private node panchor;

	/** True if any differences reported yet. */
	private boolean anyprinted;
	/**
	 * When writing out the line with a symbol, remember the block's length to
	 * see if the whole block gets moved.
	 */
	// index unused in real line numbering, so can be used by blocklen
	int blocklen[];

	// ----------------------- Printer control variables ------------------------

	/** Print outputs states: */
	private static final int idle = 0;
	/**
	 * printstatus holds one of these states so that a header line is written only when a run of
	 * the same kind of change starts.
	 */
	private static final int delete = 1;
	private static final int insert = 2;
	private static final int movenew = 3;
	private static final int moveold = 4;
	private static final int same = 5;
	private static final int change = 6;

	/** Print status variable. */
	private int printstatus;

	/** Positioning of old file. */
	private int printoldline;

	/** Positioning of new file. */
	private int printnewline;

	// ----------------------- main ------------------------
	/**
	 * Mainline function to run it standalone for testing.
	 * 
	 * @param arg
	 *            Command line arguments.
	 */
	public static void main(String[] arg) {
		if (arg.length != 2) {
			System.err.println("Usage: diff oldfile newfile");
			System.exit(1);
		}

		Diff objDiff = new Diff();
		System.out.print(objDiff.doDiff(arg[0], arg[1]));
	}

	/**
	 * Doet het verschil tussen oldFile en newFile.
	 */
	public String doDiff(String oldFile, String newFile) {
		// start each comparison with an empty symbol table
		panchor = null;
		m_diffResult.setLength(0);
		// file record for old file = argument #1
		oldinfo = new fileInfo(oldFile);
		// file record for new file = argument #2
		newinfo = new fileInfo(newFile);

		// Read both input files into memory, converting lines
		// to symbol table entries.
		try (BufferedReader oldReader = oldinfo.file; BufferedReader newReader = newinfo.file) {
			// On a read error the message is printed and the diff goes on with the lines read so
			// far.
			inputscan(oldinfo);
			inputscan(newinfo);
		} catch (IOException e) {
			System.err.println("Read error: " + e);
		}

		// there are at most maxline+1 lines in each file
		// unreal belongs too.
		blocklen = new int[(oldinfo.maxLine > newinfo.maxLine ? oldinfo.maxLine
				: newinfo.maxLine) + 2];
		// allocate the file vectors.
		oldinfo.alloc();
		// transform and printout index other[] from 0 to maxLine + 1, so both arrays must exist
		// first.
		newinfo.alloc();

		// Find and mark all the unique lines and blocks
		transform();
		printout(); // output the difference report

		return m_diffResult.toString();
	}

	/**
	 * Checks if differences exist between the files.
	 */
	public boolean foundDiff() {
		return anyprinted;
	}

	// ----------------------- inputscan ----------------------
	/**
	 * Reads all lines of the file into the symbol table.
	 * 
	 * @param fi
	 *            Data record on file specified.
	 */
	private void inputscan(fileInfo fi) throws IOException {
		// So far, there are no lines in the file
		fi.maxLine = 0;
		// Line numbers start at 1. Slots 0 and maxLine + 1 are reserved for sentinel lines.
		String line;

		// for each line, insert into tree
		while ((line = fi.file.readLine()) != null) {
			// insert this symbol information into symbol table
			storeline(line, fi);
		}
	}

	// ----------------------- storeline ------------------------
	/**
	 * Counts the line and adds it to the symbol table.
	 * 
	 * @param line
	 *            The line read.
	 * @param fi
	 *            Data record on file specified.
	 */
	private void storeline(String line, fileInfo fi) {
		// count the line
		int lineNo = ++fi.maxLine;
		// Exceeding the limit fails this diff. symbol[] holds MAXLINECOUNT
		// + 2 entries, so line 20000 still fits.
		if (lineNo > fileInfo.MAXLINECOUNT) {
			System.err.println("MAXLINECOUNT exceeded, must stop.");
			throw new IllegalArgumentException("MAXLINECOUNT exceeded, must stop.");
		}

		// insert this symbol information into symbol table
		fi.symbol[lineNo] = node.addSymbol(this, line, fi == oldinfo, lineNo);
	}

	// ----------------------- transform ------------------------

	/**
	 * Finds book end lines and blocks among save lines.
	 */
	private void transform() {
		// there are at least oldinfo.maxLine+2 and
		// newinfo.maxLine+2 lines below
		int oldCount = oldinfo.maxLine + 2;
		// The counts include both sentinel slots. An other value of -1 means the line is not
		// matched to any line of the other file.
		int newCount = newinfo.maxLine + 2;

		int lineNo;

		// mark each file as being in no groups
		for (lineNo = 0; lineNo < oldCount; lineNo++) {
			oldinfo.other[lineNo] = -1;
		}

		for (lineNo = 0; lineNo < newCount; lineNo++) {
			newinfo.other[lineNo] = -1;
		}
		scanunique();
		scanafter();
		scanbefore();
		scanblocks();
	}

	// ----------------------- scanunique ------------------------
	/**
	 * Sets pointers to unique symbols (blocks and lines) from the start and end
	 * of the file(s)
	 */
	private void scanunique() {
		int lineNo;
		for (lineNo = 1; lineNo <= newinfo.maxLine; lineNo++) {
			// new line
			node sym = newinfo.symbol[lineNo];
			// A line that occurs exactly once in each file links both ways. sym.linenum is its
			// only old line number.
			if (sym.symbolIsUnique()) {
				int x = sym.linenum;
				newinfo.other[lineNo] = x;
				oldinfo.other[x] = lineNo;
			}
		}
		// at start there was an unreal line #0 before start
		newinfo.other[0] = 0;
		// Linking the sentinels lets scanafter and scanbefore grow blocks from the very start and
		// end of the files. For example, with 3 old and 5 new lines, new.other[6] = 4 and
		// old.other[4] = 6.
		oldinfo.other[0] = 0;
		// at end there was an unreal last line
		newinfo.other[newinfo.maxLine + 1] = oldinfo.maxLine + 1;
		oldinfo.other[oldinfo.maxLine + 1] = newinfo.maxLine + 1;
	}

	// ----------------------- scanafter ------------------------
	/**
	 * Works forwards from unique lines and blocks to mark groups following them
	 * that are the same as well, marking their boundaries. Example, given
	 * unique block ABC:
	 * 
	 * ABC DEF requires abc def
	 * 
	 * scanafter moves forward to match up DEF with def as part of the same
	 * block
	 */
	private void scanafter() {
		// lines
		int newIndex, oldIndex;
		// newIndex also advances inside the inner loop, so lines already added to a block are not
		// scanned again.
		for (newIndex = 0; newIndex <= newinfo.maxLine; newIndex++) {
			oldIndex = newinfo.other[newIndex];
			if (oldIndex >= 0) {
				// block info in old file is in new;
				while (true) {
					oldIndex++;
					if (oldIndex > oldinfo.maxLine
							|| (oldinfo.other[oldIndex] >= 0))
						break;
					// Comparing node references is enough because matchsymbol returns one node per
					// distinct line text.
					newIndex++;
					// if new file gone, no more additions
					if (newIndex > newinfo.maxLine
							|| (newinfo.other[newIndex] >= 0)
							|| (newinfo.symbol[newIndex] != oldinfo.symbol[oldIndex]))
						// if new line not same as old line, quit
						break;
					// add next old and new to same block
					newinfo.other[newIndex] = oldIndex;
					oldinfo.other[oldIndex] = newIndex;
				}
			}
		}
	}

	// ----------------------- scanbefore ------------------------
	/**
	 * Works backwards from unique lines and blocks to mark groups preceding
	 * them that are the same as well, marking their boundaries.
	 */
	private void scanbefore() {
		// Start from last file, scan backward
		for (int ixNew = newinfo.maxLine + 1; ixNew > 0; ixNew--) {
			int ixOld = newinfo.other[ixNew];
			if (ixOld >= 0) {
				// a block or line in old file is in new;
				while (true) {
					// Stops at old line 0 or at an old line already matched; the new side stops
					// likewise below.
					if ((--ixOld <= 0) || (oldinfo.other[ixOld] >= 0))
						break;
					--ixNew;
					if ((ixNew <= 0) || (newinfo.other[ixNew] >= 0)
							|| (newinfo.symbol[ixNew] != oldinfo.symbol[ixOld]))
						// if new line not same as old line, quit
						break;
					// add next old and new to same block
					newinfo.other[ixNew] = ixOld;
					oldinfo.other[ixOld] = ixNew;
				}
			}
		}
	}

	// ----------------------- scanblocks ------------------------
	/**
	 * Operating only on old file, mark all blocks there's whether or not the
	 * corresponding new file blocks are still identical.
	 */
	private void scanblocks() {
		// blockBegin == 0 means no block is open; real line numbers start at 1.
		int blockBegin = 0;
		int prevOldBlock = -1;
		int ixOld;

		// initially, there are no blocks
		for (ixOld = 1; ixOld <= oldinfo.maxLine; ixOld++) {
			blocklen[ixOld] = 0;
		}

		// the block at the end has infinite length.
		blocklen[oldinfo.maxLine + 1] = UNREAL;

		// Old blocks are marked in this file's blocklen.
		for (ixOld = 1; ixOld <= oldinfo.maxLine; ixOld++) {
			int ixNew = oldinfo.other[ixOld];
			if (ixNew < 0) {
				// Was not included in any block.
				blockBegin = 0;
			} else {
				// For each initial uninterrupted run (sequence) of lines from
				// this file, make the first line in the run remember
				// the beginning of the block.
				// Each old line in the block is able to inc the common block
				// count.
				if ((blockBegin == 0) || (ixNew != prevOldBlock + 1)) {
					// new file block does not follow previous
					// so the block being processed is broken.
					// restart new block count.
					blockBegin = ixOld;
				}
				// count the lines in the old block
				blocklen[blockBegin]++;
			}
			// prevOldBlock holds the new line matched to the previous old line. A block continues
			// only while consecutive old lines map to consecutive new lines. For example, old 4-6
			// mapped to new 10-12 gives blocklen[4] = 3 and blocklen[5] = blocklen[6] = 0.
			prevOldBlock = ixNew;
		}
	}

	// ----------------------- printout ------------------------
	/**
	 * Outputs the differences.
	 */
	private void printout() {
		printstatus = idle;
		anyprinted = false;

		printnewline = 1;
		printoldline = 1;
		while (true) {
			// The end-of-file checks come first, so the other tests only see real lines of both
			// files.
			if (printoldline > oldinfo.maxLine) {
				newconsume();
				break;
			} else if (printnewline > newinfo.maxLine) {
				oldconsume();
				break;
			} else if (newinfo.other[printnewline] < 0) {
				// no symbol in new file
				if (oldinfo.other[printoldline] < 0) {
					// no symbol in old file
					showchange();
				} else {
					// The new line is unmatched but the old line is matched, so the new line is
					// inserted before it.
					showinsert();
				}
			} else if (oldinfo.other[printoldline] < 0) {
				// symbol in old file but not new
				showdelete();
			} else if (blocklen[printoldline] < 0) {
				// continuation of block following a move
				skipold();
			} else if (oldinfo.other[printoldline] == printnewline) {
				// The line sits in the same block on both sides, so both cursors skip the block.
				showsame();
			} else {
				showmove();
			}
		}
		// print final output message..
		if (anyprinted)
			println(">>>> End of differences.");
		else
			println(">>>> Files are identical.");

	}

	// ----------------------- newconsume ------------------------
	/**
	 * New file marked with symbols that do not occur there: index through to
	 * get them printed.
	 */
	private void newconsume() {
		// Old file exhausted: the remaining new lines are either inserts or parts of moved blocks.
		while (printnewline <= newinfo.maxLine) {
			if (newinfo.other[printnewline] < 0) {
				showinsert();
			} else {
				showmove();
			}
		}
	}

	// ----------------------- oldconsume ------------------------
	/**
	 * After new file consumed, will dribble out deletions and moved lines for
	 * printout.
	 */
	private void oldconsume() {
		while (printoldline <= oldinfo.maxLine) {
			// Pointing the new cursor at this old line's partner lets showmove report the block.
			// Once showmove marks blocklen -1, the next pass goes through skipold.
			printnewline = oldinfo.other[printoldline];
			if (printnewline < 0)
				showdelete();
			else if (blocklen[printoldline] < 0)
				skipold();
			else
				showmove();
		}
	}

	// ----------------------- showdelete ------------------------
	/**
	 * Deletes (or, more precisely, was no symbol in the new file).
	 */
	private void showdelete() {
		// The header is written only when a run of deletions begins.
		if (printstatus != delete) {
			println(">>>> DELETE AT " + printoldline);
		}
		printstatus = delete;
		println(oldinfo.symbol[printoldline].showSymbol());
		// tell caller that was noted
		anyprinted = true;
		// consume line
		printoldline++;
	}

	// ----------------------- showinsert ------------------------
	/**
	 * Inserts (or, more precisely, was no symbol in the old).
	 */
	private void showinsert() {
		// New lines that follow a run of changed old lines are printed as their replacement.
		if (printstatus == change) {
			println(">>>>     CHANGED TO");
		} else if (printstatus != insert) {
			println(">>>> INSERT BEFORE " + printoldline);
		}
		printstatus = insert;
		println(newinfo.symbol[printnewline].showSymbol());
		anyprinted = true;
		printnewline++;
	}

	// ----------------------- showchange ------------------------
	/**
	 * (Or, more precisely, symbol in new does not match symbol in old).
	 */
	private void showchange() {
		if (printstatus != change) {
			println(">>>> " + printoldline + " CHANGED FROM");
		}
		printstatus = change;
		println(oldinfo.symbol[printoldline].showSymbol());
		anyprinted = true;
		printoldline++;
	}

	// ----------------------- skipold ------------------------
	/**
	 * Skips old lines belonging to a block already handled by
	 * 
	 * @see showmove.
	 */
	private void skipold() {
		printstatus = idle;
		// Always advances at least one line. It stops at an unmatched line, at the start of
		// another block, or at a block marked -1.
		while ((++printoldline <= oldinfo.maxLine)
				&& (oldinfo.other[printoldline] >= 0)
				&& (blocklen[printoldline] == 0)) {
			// continue
		}
	}

	// ----------------------- skipnew ------------------------
	/**
	 * Skips new lines belonging to a block already printed by
	 * 
	 * @see showmove.
	 */
	private void skipnew() {
		printstatus = idle;
		// Stops at a new line that is unmatched or whose old partner has a non-zero blocklen.
		while (++printnewline <= newinfo.maxLine) {
			int ixOld = newinfo.other[printnewline];
			if ((ixOld < 0) || (blocklen[ixOld] != 0))
				break;
		}
	}

	// ----------------------- showsame ------------------------
	/**
	 * Mark lines same (e.g. lines 5-12 new are same as lines 8-15 old).
	 */
	private void showsame() {
		// same after move
		printstatus = idle;

		// other[] links must be mutual. A mismatch ends the JVM.
		if (newinfo.other[printnewline] != printoldline) {
			System.err.println("BUG IN LINE REFERENCING");
			System.exit(1);
		}

		int blockSize = blocklen[printoldline];
		printoldline += blockSize;
		printnewline += blockSize;
	}

	// ----------------------- showmove ------------------------
	/**
	 * Otherwise, this block contains a "move" of lines from one place in the
	 * file to another. If the current old block is at least as long as the
	 * matching block, the moved lines are printed; otherwise the old block is
	 * skipped.
	 */
	private void showmove() {
		int ixOld = printoldline;
		int blockSize = blocklen[ixOld];
		int ixNew = newinfo.other[printnewline];
		int newblocksize;
		// blocklen is indexed by old line number. An index past its end is treated like a block
		// already printed.
		if (ixNew >= blocklen.length)
			newblocksize = -1;
		else
			newblocksize = blocklen[ixNew];

		// The smaller of the two blocks is reported as moved, and the larger stays in place. The
		// THRU range is in old line numbers.
		if (newblocksize < 0) {
			// line is already printed because it was in an
			// uncommon block
			skipnew();
		} else if (blockSize >= newblocksize) {
			// if the current block of lines in the old file
			// is bigger than the current block in the new file
			blocklen[ixNew] = -1; // make note not to dribble out new file
			// the moved-away block
			println(">>>> " + ixNew + " THRU " + (ixNew + newblocksize - 1)
					+ " MOVED TO BEFORE " + ixOld);
			// Only the new cursor moves here; the old cursor is left for skipold.
			for (; newblocksize > 0; newblocksize--, printnewline++) {
				println(newinfo.symbol[printnewline].showSymbol());
			}

			anyprinted = true;
			printstatus = idle;
		} else {
			skipold();
		}
	}

	/**
	 * Lines always end in "\n", whatever the platform.
	 */
	private void println(String toBeAppended) {
		m_diffResult.append(toBeAppended + "\n");
	}

	// ----------------------- fileInfo ----------------------------
	/**
	 * Per-file state for reading them into memory.
	 */
	static class fileInfo {
		/** Maximum allowed number of lines. */
		static final int MAXLINECOUNT = 20000;

		/** Input vector of file. */
		BufferedReader file; /* input vector of file */

		/** Length of file, in lines. */
		private int maxLine;

		/** Symbols in file, one symbol per line. */
		private node symbol[];
		/* symbols of file, one symbol per line */

		/** Other pointers, meanings depending on state. */
		// Used by transform methods.
		private int other[]; /* other pointer, meaning depends on state */

		/**
		 * Constructor.
		 * 
		 * @param fileName
		 */
		private fileInfo(String fileName) {
			// The array size is fixed at MAXLINECOUNT + 2, whatever the file length.
			symbol = new node[MAXLINECOUNT + 2];
			other = null;

			try {
				// FileReader decodes with the platform default charset. Failing to open the file
				// fails the diff.
				file = new BufferedReader(new FileReader(fileName));
			} catch (IOException e) {
				System.err.println("Diff can't read file " + fileName);
				System.err.println("Error Exception was:" + e);
				throw new UncheckedIOException("Diff can't read file " + fileName, e);
			}
		}

		/**
		 * Allocates the "other" pointer array, sized after the symbol array.
		 */
		private void alloc() {
			// Sized from symbol[], so index maxLine + 1 always fits.
			other = new int[symbol.length + 2];
		}
	}

	/**
	 * Node in the binary symbol tree.
	 */
	static class node {
		node pleft;
		node pright = null;

		/*
		 * Valid line number, if the line was on the old file, otherwise
		 * undefined
		 */
		int linenum;

		/** @see linestate */
		static final int freshnode = 0;

		/** Memory of @see oldonce. */
		static final int oldonce = 1;

		/** Memory of @see newonce. */
		static final int newonce = 2;

		/** Memory of @see bothonce. */
		static final int bothonce = 3;

		/** Memory of @see other. */
		static final int other = 4;

		/** Memory of line states as if there are no changes in it. */
		int linestate;

		String line;

		/**
		 * Constructor.
		 * 
		 * @param line
		 */
		node(String line) {
			pleft = null;
			linestate = freshnode;
			this.line = line;
		}

		/**
		 * Add symbol and fileId, entering it in the symbol table if not there
		 * before. The return value is a pointer to that symbol's entry in the
		 * symbol table.
		 */
		static node addSymbol(Diff diff, String line, boolean fileIsOld, int linenum) {

			node sym = matchsymbol(diff, line);

			// The state becomes bothonce only for one occurrence in each file. Any further
			// occurrence, including a second one in the same file, sets other, which never changes
			// back.
			if (sym.linestate == freshnode) {

				// first occurrence
				sym.linestate = fileIsOld ? oldonce : newonce;
			}

			else if (((sym.linestate == oldonce) && !fileIsOld)
					|| ((sym.linestate == newonce) && fileIsOld)) {

				// once in each file
				sym.linestate = bothonce;
			}

			else {
				// if "other" occurrences
				sym.linestate = other;
			}

			if (fileIsOld) {
				// Holds the last old line number with this text. It is meaningful only when the
				// state is bothonce.
				sym.linenum = linenum;
			}
			return sym;
		}

		/**
		 * Returns true if the line occurs exactly once in both files.
		 */
		private boolean symbolIsUnique() {
			return (linestate == bothonce);
		}

		/**
		 * Looks the line up in the symbol tree and returns its node, inserting
		 * a new node if the line was not there yet.
		 */
		static node matchsymbol(Diff diff, String line) {
			// The tree is keyed by line text and never rebalanced, so already sorted input makes
			// it a chain.
			node pval = diff.panchor;
			if (diff.panchor == null) {
				return diff.panchor = new node(line);
			}

			// use unnecessary cmp=0 to bypass init
			for (int cmp = 0;;) {
				cmp = pval.line.compareTo(line);
				if (cmp == 0) {
					// If line occurs more than once, returns the
					// same pval repeatly.
					return pval;
				}

				// cmp is not recomputed between this test and the cmp > 0 test, so each pass takes
				// at most one step.
				if (cmp < 0) {
					// if this node's pleft is null
					if (pval.pleft == null) {
						pval.pleft = new node(line);
						return pval.pleft;
					}
					pval = pval.pleft;
				}
				if (cmp > 0) {
					if (pval.pright == null) {
						pval.pright = new node(line);
						return pval.pright;
					}
					pval = pval.pright;
				}
			}
		}

		String showSymbol() {
			return line;
		}
	}

}
