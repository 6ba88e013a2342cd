import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Build-time tool (JDK only, never part of the MIDlet): writes the resource files i, l, p, g0, s, b0 into the
 * directory given: {@code java -Djava.awt.headless=true src/build/java/ResourceGenerator.java target/classes}.
 * Big-endian throughout. Only entries the code reads are written; the rest are 0.
 */
public class ResourceGenerator {

    // Exact sizes. A short file hangs the game: readResourceBytes loops at end of file.
    static final int SIZE_I = 8001, SIZE_L = 4853, SIZE_P = 66, SIZE_G0 = 120140, SIZE_S = 257, SIZE_B0 = 3278;

    // `i` = dataBytes[2355] u8, shortTable[2689] s16, intTable[67] s32, read by run().
    static final byte[] dataBytes = new byte[2355];
    static final short[] shortTable = new short[2689];
    static final int[] intTable = new int[67];
    static final boolean[][] written = {new boolean[2355], new boolean[2689], new boolean[67]};
    static final String[] TABLES = {"dataBytes", "shortTable", "intTable"};

    /**
     * The exit status is 1, so any build step that runs this tool stops.
     */
    static void fail(String message) {
        System.err.println("ResourceGenerator: " + message);
        System.exit(1);
    }

    /** Writes values to consecutive slots from index on. A slot written twice fails the build. */
    static void put(int table, int index, int... values) {
        for (int value : values) {
            String slot = TABLES[table] + "[" + index + "]";
            // The check runs before the write, so a slot is never overwritten silently.
            if (index < 0 || index >= written[table].length || written[table][index]) {
                fail(slot + " is out of range or written twice");
            }
            // dataBytes is read back unsigned (0..255), and shortTable values must survive the
            // cast. For example, 40000 would come back as -25536.
            if (table == 0 && (value < 0 || value > 255) || table == 1 && value != (short) value) {
                fail(slot + " = " + value + " does not fit");
            }
            written[table][index] = true;
            if (table == 0) {
                dataBytes[index] = (byte) value;
            } else if (table == 1) {
                shortTable[index] = (short) value;
            } else {
                intTable[index] = value;
            }
            // Each value goes to the next slot, so a single call fills a run.
            index++;
        }
    }

    static void bytes(int index, int... values) { put(0, index, values); }

    static void shorts(int index, int... values) { put(1, index, values); }

    static void ints(int index, int... values) { put(2, index, values); }

    // Keys, shortTable[0..36]. Code = J2ME key code + 50, MicroEmulator 2.0.4 default device.
    static final int UP = 49, DOWN = 48, LEFT = 47, RIGHT = 46, FIRE = 45, SOFT1 = 44, SOFT2 = 43, CLEAR = 42;
    /**
     * Subtracting 50 gives the digit key codes 48..57, which are the ASCII digits.
     */
    static final int K2 = 100, K4 = 102, K5 = 103, K6 = 104, K8 = 106;  // '0'..'9' = 98..107

    /** Key list named by mask = (count << 16) | start (keyMatches, isKeyHeld). */
    static void keyList(int mask, int... codes) {
        // The count is in the high half. Example: 131072 = 2 << 16 | 0 means 2 codes at
        // shortTable[0..1]; 262171 = 4 << 16 | 27 means 4 codes at [27..30].
        if (mask >> 16 != codes.length) {
            fail("key mask " + mask + " needs " + (mask >> 16) + " codes");
        }
        for (int code : codes) {
            // The code is used as an index into keyHeld[111].
            if (code < 0 || code >= 111) {
                fail("key code " + code + " is not < 111 (keyHeld[111])");
            }
        }
        shorts(mask & 0xFFFF, codes);
    }

    static void keys() {
        // The lists together fill shortTable[0..36]; the last one, 131107, covers [35..36].
        keyList(131072, UP, K2);                  // up in play; level grid
        keyList(131074, DOWN, K8);                // down in play; level grid
        keyList(131076, LEFT, K4);                // left; previous; arrow look
        keyList(131078, RIGHT, K6);               // right; next; arrow look
        keyList(196616, FIRE, K5, 0);             // sprite-UI fire on release (never enabled)
        keyList(131083, FIRE, K5);                // select in play; in m19/m20
        keyList(131085, SOFT2, CLEAR);            // pause in play; "No" on the game-over question
        keyList(131087, UP, K2);                  // up in lists/pages/dialogs
        keyList(131089, DOWN, K8);                // down, same places
        keyList(196627, SOFT1, FIRE, K5);         // select/Yes/name done;
                                                  // [19] is pressed to skip the intro
        keyList(131094, SOFT2, CLEAR);            // back/No
        keyList(262171, SOFT1, FIRE, K5, SOFT2);  // leave the start-up splash ([24..26] not read)
        keyList(131103, RIGHT, K6);               // list row value +
        keyList(131105, LEFT, K4);                // list row value -
        keyList(131107, SOFT2, LEFT);             // name entry: delete a letter
        // Literal codes: 44 left soft in play, 46 accept letter, 98..107 type letters.
    }

    // Fonts 3/4/5 (drawAnchoredText, measureText, indexOfChar): one shared
    // 96-entry advance and glyph table, the charmap 3 times. Glyph images are ids 50..144.
    static void fonts() {
        for (int k = 0; k < 96; k++) {
            // The three 96-entry tables are 777 bytes apart, so each could hold 8 styles; only the
            // first 96 entries of each are used.
            bytes(k, 6);                     // advance of charmap index k
            bytes(777 + k, 0);               // x offset
            bytes(1554 + k, 0);              // y offset
        }
        // These are dataBytes[2331..2333], one per style, and they must not be 0.
        bytes(2331, 12, 12, 12);             // line height, also a divisor
        shorts(37, 0, 0, 0);                 // style start in the advance table
        shorts(41, 0, 0, 0);                 // ... in the x-offset table
        shorts(45, 0, 0, 0);                 // ... in the y-offset table
        // The 97 start slots allow one lookup of start and end for each style; the three copies
        // fill 53..340.
        shorts(49, 0, 96, 192, 288);         // style start in the charmap, then the end
        for (int s = 0; s < 3; s++) {        // charmap: k 0 -> 127 (fallback), k -> char 31 + k
            shorts(53 + 96 * s, 127);
            for (int k = 1; k < 96; k++) {
                shorts(53 + 96 * s + k, 31 + k);
            }
        }
        shorts(1908, 0, 0, 0);               // style start in the glyph table
        // The value 0 means no glyph: k 1 is the space, which is only advanced.
        shorts(1912, 51, 0);                 // glyph = image id + 1: k 0 -> id 50, space none
        for (int k = 2; k < 96; k++) {
            // The stored value is image id + 1: for k = 2, the char is '!' (33), the id is 51 and
            // the stored value is 52.
            shorts(1912 + k, k + 50);        // '!'..'~' (char 31 + k) -> id char + 18
        }
    }

    /** 6x12 glyph, index 1 where alpha >= 128; c == 0 is the fallback box. */
    static byte[] glyph(char c) {
        // An ARGB image starts fully transparent, so pixels that are not drawn read as 0.
        BufferedImage image = new BufferedImage(6, 12, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        // With anti-aliasing off, drawn pixels are opaque and undrawn pixels stay at alpha 0, so
        // the 128 threshold gives a clean 1-bit glyph.
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
        g.setColor(Color.WHITE);
        if (c == 0) {
            g.drawRect(0, 1, 4, 7);
        } else {
            g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 10));
            // Baseline y = 9 leaves room below for descenders in the 12-pixel cell.
            g.drawString(String.valueOf(c), 0, 9);
        }
        g.dispose();
        byte[] pixels = new byte[6 * 12];
        for (int n = 0; n < pixels.length; n++) {
            // Bits 24..31 of getRGB are the alpha. Pixel n is at x = n % 6, y = n / 6, row-major
            // as in the g0 record.
            pixels[n] = (byte) ((image.getRGB(n % 6, n / 6) >>> 24) >= 128 ? 1 : 0);
        }
        return pixels;
    }

    // `p` (loadSpriteSet): u8 palette count 1, u8 length 33 (counts the unused index 0), then
    // RGB565 of indices 1..32. Index 0 is transparent (1-byte tRNS).
    static final int[] PALETTE = {
        0xFFFFFF, 0x000000, 0x404040, 0x808080, 0xC0C0C0,  // 1 white, 2 black, 3 dark grey, 4 grey, 5 light grey
        0xFF0000, 0x00C000, 0x0040FF, 0xFFFF00,            // 6..13 tile types 1..8 (9 cursor, 13 logo)
        0xFF00FF, 0x00FFFF, 0xFF8000, 0x8000FF,
        0x800000, 0x006000, 0x000080, 0x808000,            // 14..21 items 101..108 (14/16 buttons)
        0x800080, 0x008080, 0x804000, 0x400080,
        0xFF80C0, 0x80FF80, 0x80C0FF, 0xFFFFA0, 0xFFC080,  // 22..26 bonus pieces 201..205
        0x102040, 0x103010, 0x302010,                      // 27 backdrop, 28/29 menu bands
        0x201030, 0x103030, 0x301010,                      // 30..32 spare
    };

    static byte[] paletteFile() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(1);
        // 33 = 32 colours plus the transparent index 0, which has no entry here.
        out.writeByte(PALETTE.length + 1);
        for (int rgb : PALETTE) {
            // Keeps the top 5/6/5 bits of red/green/blue. Example: 0xFF8000 gives r 31, g 32, b 0,
            // which is 0xFC00. The file is 2 + 32 * 2 = 66 bytes.
            out.writeShort((rgb >> 19 & 0x1F) << 11 | (rgb >> 10 & 0x3F) << 5 | (rgb >> 3 & 0x1F));
        }
        return bytes.toByteArray();
    }

    // `g0` (loadSpriteSet(0) -> loadFrame). Record: u16 W, u16 H, u8 palette 0 (255 would
    // break it), W*H u8 pixels row-major, u8 T, T x s8 transform codes; it fills 1 + T frames.
    // Transforms the code draws (findFrameIndex): 1 rot 90, 2 rot 180, 4 mirror, 6 transpose, 7 anti.
    static final int[] NONE = {};
    static final ByteArrayOutputStream g0 = new ByteArrayOutputStream();
    static final DataOutputStream g0out = new DataOutputStream(g0);
    static int frames = 0;

    /** Appends a record; shortTable[850 + id] = its first frame for each id. */
    static void record(int w, int h, byte[] pixels, int[] transforms, int... ids) throws IOException {
        // The limit keeps a frame's pixels within the loader's buffer; the full-screen backdrop at
        // 176 x 220 = 38720 stays under it.
        if (w * h > 48000) {
            fail("frame " + frames + " is too large for the 48923-byte buffer");
        }
        g0out.writeShort(w);
        g0out.writeShort(h);
        // The palette byte is always 0: there is only one palette in `p`.
        g0out.writeByte(0);
        g0out.write(pixels);
        g0out.writeByte(transforms.length);
        for (int t : transforms) {
            g0out.writeByte(t);
        }
        for (int id : ids) {
            if (id < 0 || id > 741) {
                fail("image id " + id + " is outside shortTable[850..1591]");
            }
            // A second id may share this frame, but an id mapped twice fails in put().
            shorts(850 + id, frames);
        }
        // The next record's first frame comes after this image and each of its transforms.
        frames += 1 + transforms.length;
    }

    static void solid(int w, int h, int colour, int[] transforms, int... ids) throws IOException {
        byte[] pixels = new byte[w * h];
        Arrays.fill(pixels, (byte) colour);
        record(w, h, pixels, transforms, ids);
    }

    /** Colour in the outer 2 px, index 0 inside: drawn over a tile that must stay visible. */
    static void outline(int w, int h, int colour, int id) throws IOException {
        byte[] pixels = new byte[w * h];
        for (int n = 0; n < pixels.length; n++) {
            int x = n % w, y = n / w;
            // A 2-pixel border in the colour; index 0 inside is transparent.
            pixels[n] = (byte) (x < 2 || y < 2 || x >= w - 2 || y >= h - 2 ? colour : 0);
        }
        record(w, h, pixels, NONE, id);
    }

    static void images() throws IOException {
        shorts(835, 0);                             // first frame of set 0
        solid(20, 20, 4, NONE, 0);                  // face-down tile; default tile
        for (int n = 0; n < 8; n++) {
            solid(20, 20, 14 + n, NONE, 1 + n);     // items 101..108; inline text
        }
        for (int n = 0; n < 5; n++) {
            solid(20, 20, 22 + n, NONE, 9 + n);     // bonus pieces 201..205
        }
        solid(3, 3, 9, NONE, 14);                   // particles
        solid(3, 3, 1, NONE, 15);
        solid(3, 3, 12, NONE, 16);
        // One frame serves all eight ids.
        solid(28, 28, 4, NONE, 17, 18, 19, 20, 21, 22, 23, 24);  // pop-up panel corners, edges
        solid(8, 19, 28, NONE, 25);                 // menu band, tiled
        solid(8, 37, 29, NONE, 26);                 // menu band, tiled
        solid(31, 38, 15, NONE, 27);                // menu side pieces
        solid(176, 31, 20, NONE, 28);               // menu ground
        solid(20, 20, 1, NONE, 29);                 // "vanishing", animation table only
        solid(1, 1, 1, NONE, 32);                   // background stars
        solid(2, 2, 5, NONE, 33);
        solid(3, 3, 1, NONE, 34);
        solid(11, 19, 16, new int[] {4}, 35);       // button cap, right one mirrored
        solid(8, 19, 16, NONE, 36);                 // button middle
        solid(16, 23, 14, NONE, 37, 39);            // focused button caps
        solid(8, 23, 14, NONE, 38);                 // focused button middle
        solid(16, 12, 12, new int[] {1, 6}, 45);    // arrow, pressed
        solid(16, 12, 1, new int[] {1, 2, 6}, 46);  // arrow
        solid(6, 6, 1, NONE, 48);                   // volume pips full / empty
        solid(6, 6, 3, NONE, 49);
        record(6, 12, glyph((char) 0), NONE, 50);   // fallback glyph
        for (char c = '!'; c <= '~'; c++) {
            // '!' (33) becomes id 51 and '~' (126) becomes id 144.
            record(6, 12, glyph(c), NONE, c + 18);  // glyphs '!'..'~' = ids 51..144
        }
        solid(120, 48, 13, NONE, 510, 508, 509);    // logo; intro frames 508, 509
        int[] chapterColours = {19, 17, 18, 20, 21, 15};
        for (int n = 0; n < 6; n++) {
            solid(81, 84, chapterColours[n], NONE, 511 + n);  // chapter pictures
        }
        solid(24, 24, 3, NONE, 517);                // chapter lock
        for (int n = 0; n < 8; n++) {
            solid(9, 9, 6 + n, NONE, 518 + n);      // level 1..8 badges
        }
        solid(27, 27, 8, NONE, 526);                // level button open
        solid(27, 27, 3, NONE, 527);                // ... locked
        solid(27, 27, 7, NONE, 528);                // ... done
        outline(31, 31, 9, 529);                    // current-level ring
        solid(9, 9, 5, NONE, 530);                  // padlock
        for (int n = 0; n < 4; n++) {
            solid(13, 13, 22 + n, NONE, 531 + n);   // level icons, open
        }
        solid(13, 13, 4, NONE, 535, 536, 537, 538);  // level icon, locked
        for (int n = 0; n < 8; n++) {
            solid(20, 20, 6 + n, NONE, 539 + n);    // face-up types 1..8; bonus icons
        }
        solid(20, 20, 3, NONE, 547);                // filler 501
        solid(19, 5, 1, NONE, 702);                 // preview of types 1..8, 108
        int[] previewColours = {14, 15, 16, 17, 19, 18, 20};  // items 101, 102, 103, 104, 106, 105, 107
        for (int n = 0; n < 7; n++) {
            solid(19, 5, previewColours[n], NONE, 703 + n);  // item previews
        }
        outline(20, 20, 1, 710);                    // marker on a queued tile
        outline(22, 22, 9, 711);                    // cursor
        solid(4, 4, 9, new int[] {1, 2, 7}, 712);   // selection markers
        int[] streakColours = {9, 12, 6, 10, 13};
        for (int n = 0; n < 5; n++) {
            solid(19, 5, streakColours[n], NONE, 713 + n);  // streak bars
        }
        solid(16, 16, 3, NONE, 718, 719, 720, 721, 727, 729, 731, 733, 735, 737);  // HUD tile
        solid(9, 9, 9, NONE, 722);                  // HUD: timer, level, pairs, score
        solid(9, 9, 7, NONE, 723);
        solid(9, 9, 6, NONE, 724);
        solid(7, 9, 11, NONE, 725);
        solid(176, 220, 27, NONE, 726, 728, 730, 732, 734, 736, 738, 739, 740, 741);  // backdrops
        for (int n = 836; n <= 849; n++) {
            // shortTable[835 + s] is the first frame of set s, and 849 is the end of set 13. Every
            // one of these is 195, so sets 1..13 are empty.
            shorts(n, 195);                         // sets 1..13 empty, end of set 13
        }
    }

    // Sounds. playSound plays kind 1 as "audio/midi" from soundData[shortTable[1600 + id]];
    // kind 0 is silent. Entry: id, data slot 0..3, play time ms, then MIDI key and ticks per note.
    static final int[][] SOUNDS = {
        {4, 0, 2000, 60, 96, 64, 96, 67, 96, 72, 96},   // menu music
        {5, 1, 1000, 67, 48, 72, 144},                  // level won
        {19, 2, 2000, 57, 96, 60, 96, 64, 96, 60, 96},  // level music, arcade and chapters 1/3/5
        {20, 3, 2000, 62, 96, 65, 96, 69, 96, 65, 96},  // level music, chapters 2/4/6 (chapterIndex odd)
    };
    // Groups {first id, count} (loadSoundGroup): 0 start-up, 1 initBoard, 2 + chapterIndex % 2
    // for chapters, 2 for arcade.
    static final int[][] SOUND_GROUPS = {{0, 5}, {5, 14}, {19, 1}, {20, 1}};

    /** Standard MIDI File, format 0, 96 ticks a quarter, tempo 500000 us, program 0. */
    static byte[] midi(int[] sound) throws IOException {
        ByteArrayOutputStream track = new ByteArrayOutputStream();
        // Delta 0, then the tempo meta event FF 51 03 with value 0x07A120 = 500000 us a quarter,
        // then delta 0 and a program change to program 0 on channel 0. At 96 ticks a quarter, 96
        // ticks last 0.5 s.
        track.write(new byte[] {0, (byte) 0xFF, 0x51, 3, 0x07, (byte) 0xA1, 0x20, 0, (byte) 0xC0, 0});
        // The note data starts at index 3, in key/ticks pairs. Menu music is 4 * 96 ticks = 2 s,
        // which matches its 2000 ms play time; "level won" is 48 + 144 ticks = 1 s.
        for (int n = 3; n < sound.length; n += 2) {
            int ticks = sound[n + 1];
            // Delta 0, then a note-on on channel 0 at velocity 0x64 (100).
            track.write(new byte[] {0, (byte) 0x90, (byte) sound[n], 0x64});
            // The delta before the note-off is a VLQ. For 144 ticks it is 0x81 0x10; two bytes
            // reach 16383 ticks.
            if (ticks >= 128) {
                track.write(0x80 | ticks >> 7);  // VLQ, two bytes at most here
            }
            track.write(ticks & 0x7F);
            // A note-off at velocity 0; the next note starts right after it.
            track.write(new byte[] {(byte) 0x80, (byte) sound[n], 0});
        }
        // Delta 0, then End of Track (FF 2F 00).
        track.write(new byte[] {0, (byte) 0xFF, 0x2F, 0});
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("MThd");
        out.writeInt(6);                // header length
        out.writeShort(0);              // format 0
        out.writeShort(1);              // one track
        out.writeShort(96);             // ticks per quarter
        out.writeBytes("MTrk");
        out.writeInt(track.size());
        track.writeTo(out);
        return bytes.toByteArray();
    }

    static byte[] soundFile() throws IOException {
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        int[] offset = new int[21];
        for (int id = 0, n = 0; id < 21; id++) {
            // Each id records the offset where it would start, so an id with no sound has the same
            // offset as the next sound.
            offset[id] = s.size();
            // SOUNDS must be sorted by id, since n only advances when an id matches. The four
            // files are 68, 53, 68 and 68 bytes, 257 in all.
            if (n < SOUNDS.length && SOUNDS[n][0] == id) {
                int[] sound = SOUNDS[n++];
                byte[] data = midi(sound);
                s.write(data);
                // dataBytes[2334..2354] holds the kinds for ids 0..20 and fills the table up to
                // its last byte.
                bytes(2334 + id, 1);                   // kind 1 = MIDI
                shorts(1600 + id, sound[1]);           // data slot
                ints(25 + id, sound[2]);               // play time, priority test
                ints(46 + id, data.length);            // byte length in `s`
            }                                          // others: kind 0, length 0, skipped
        }
        for (int g = 0; g < SOUND_GROUPS.length; g++) {
            int first = SOUND_GROUPS[g][0];
            shorts(1596 + g, first);                   // first sound of group g
            shorts(1592 + g, SOUND_GROUPS[g][1]);      // sounds in group g
            // Group offsets land in intTable[4], [9], [23] and [24]: 0, 68, 121 and 189.
            ints(4 + first, offset[first]);            // byte offset of the group in `s`
        }
        return s.toByteArray();
    }

    // Menu m: record at shortTable[1621 + shortTable[1733 + m]] (refreshMenu): type (5 button list,
    // 1 text page, 2 custom screen), title string, then for a list the row
    // count and action ids, -1 = empty, for a page the content type and string id.
    static final int[][] MENUS = {
        // m0 main. "More games" (a16) is inserted after a28 once and the spare -1 drops
        {5, 71, 8, 0, 1, 2, 4, 6, 28, 5, -1},
        {5, 13, 4, 23, 26, 30, 7},      // m1 Options
        {5, 46, 5, 11, 37, 4, 6, 12},   // m2 Paused
        {1, 15, 1, 49},                 // m3 About, strings[70] appended
        {1, 23, 1, 50},                 // m4 How to play
        {1, 42, 3, 91},                 // m5 Statistics
        null,                           // m6 not used
        {5, 14, 5, 8, 10, 17, 18, 19},  // m7 Help
        {1, 88, 1, 51},                 // m8 Adventure help
        {1, 48, 1, 52},                 // m9 Arcade modes help
        {1, 24, 1, 66},                 // m10 Special pieces help
        {1, 37, 1, 68},                 // m11 Controls help
        {2, 41},                        // m12 High scores (custom screens m12, m19..m21)
        {5, 84, 2, 25, 24},             // m13 Classic: Continue, New game
        {5, 85, 2, 25, 24},             // m14 Time Attack
        {5, 86, 2, 25, 24},             // m15 Puzzle
        {5, 87, 2, 25, 24},             // m16 Flip
        {5, 82, 4, 31, 32, 33, 34},     // m17 Arcade; row = mode - 1
        {5, 12, 3, 20, 21, 22},         // m18 Extras
        {2, 88},                        // m19 Adventure chapters
        {2, 47},                        // m20 Select level
        {2, 40},                        // m21 Trophies
        null,                           // m22 not used
    };

    // Action a: {type, target, state, label} at shortTable[1756 + 4a]. Type 1 open
    // menu target, 2 built-in command, 3 performMenuAction(a), 4 toggle options[target], 5 slider; types
    // 2/3 ask first if target is 1. State 0 enabled, 1 "Locked", 2 hidden. Initial values: the
    // code rewrites states and labels.
    static final int[][] ACTIONS = {
        {1, 19, 0, 88},  // a0  Adventure
        {1, 17, 0, 82},  // a1  Arcade
        {1, 18, 0, 12},  // a2  Extras
        null,            // a3  in no menu; only its state is written
        {1, 1, 0, 13},   // a4  Options
        {2, 1, 0, 8},    // a5  Exit?
        {1, 7, 0, 14},   // a6  Help
        {2, 1, 0, 21},   // a7  Reset all data?
        {1, 4, 0, 23},   // a8  How to play
        {2, 1, 0, 22},   // a9  "Enable sound?" at start-up
        {1, 8, 0, 88},   // a10 Adventure help
        {2, 0, 0, 9},    // a11 Resume
        {3, 1, 0, 124},  // a12 Quit game?
        {2, 0, 0, 6},    // a13 Back
        {2, 0, 0, 2},    // a14 Yes
        {2, 0, 0, 3},    // a15 No
        {2, 0, 0, 16},   // a16 More games; not confirmed, the URL opens first
        {1, 9, 0, 48},   // a17 Arcade modes
        {1, 10, 0, 24},  // a18 Special pieces
        {1, 11, 0, 37},  // a19 Controls
        {1, 21, 0, 40},  // a20 Trophies
        {1, 12, 0, 41},  // a21 High scores
        {1, 5, 0, 42},   // a22 Statistics
        {5, 0, 0, 17},   // a23 Sound slider
        {3, 1, 0, 44},   // a24 New game? asks strings[80]
        {3, 0, 0, 45},   // a25 Continue
        {4, 1, 0, 18},   // a26 Vibration: options[1]
        null,            // a27 not used
        {1, 3, 0, 15},   // a28 About; More games goes after it
        null,            // a29 not used
        {3, 1, 0, 20},   // a30 Restart adventure? asks strings[77]
        {1, 13, 0, 84},  // a31 Classic
        {1, 14, 1, 85},  // a32 Time Attack, locked until chapter 2
        {1, 15, 1, 86},  // a33 Puzzle, until chapter 3
        {1, 16, 1, 87},  // a34 Flip, until chapter 4
        null,            // a35 not used
        null,            // a36 not used
        {3, 1, 0, 123},  // a37 Restart level?
    };

    static void menus() {
        int base = 0;
        for (int m = 0; m < MENUS.length; m++) {
            // A null menu gets 0, which is also the start of m0's record.
            shorts(1733 + m, MENUS[m] == null ? 0 : base);  // record start, relative to 1621
            if (MENUS[m] != null) {
                shorts(1621 + base, MENUS[m]);
                base += MENUS[m].length;
            }
        }
        // The current records take 103 slots, 1621..1723, which is exactly all the room there is
        // before 1724.
        if (1621 + base > 1724) {
            fail("menu records overrun 1621..1723");
        }
        for (int a = 0; a < ACTIONS.length; a++) {
            if (ACTIONS[a] != null) {
                // a37's record ends at 1756 + 4 * 37 + 3 = 1907, right before the glyph style
                // starts at 1908.
                shorts(1756 + 4 * a, ACTIONS[a]);
            }
        }
    }

    // `l`: 181 x writeUTF from intTable[0] (loadStrings). Placeholders: the first %N each.
    // Only ASCII 32..126 and '\n', the chars the glyphs cover.
    static final String INTRO = "\nFinish all 8 levels of this chapter to open the next one.";
    static final String SPECIAL = "Special piece! Select it to use its power.";
    static final String BONUS = "Bonus piece! Bring it to the bottom row for extra points.";
    static final String TROPHY = "Trophy unlocked:\n";
    static final String MAKE = "Make %2 matches!", MATCH_ALL = "Match all pairs before the time runs out!";
    static final String[] STRINGS = {
        // 0 splash title; 2..11 soft keys, dialogs
        "Press 5 to start", "", "Yes", "No", "%1?", "OK", "Back", "Change", "Exit", "Resume", "On", "Off",
        // 12..24 labels and titles; 19 busy text
        "Extras", "Options", "Help", "About", "More games", "Sound", "Vibration", "Loading", "Restart adventure",
        "Reset all data", "Enable sound", "How to play", "Special pieces",
        // 25..30 chapter names; 31..36 chapter intros, message items 1..6
        "Chapter 1", "Chapter 2", "Chapter 3", "Chapter 4", "Chapter 5", "Chapter 6",
        "Chapter 1" + INTRO, "Chapter 2" + INTRO, "Chapter 3" + INTRO, "Chapter 4" + INTRO, "Chapter 5" + INTRO,
        "Chapter 6" + INTRO,
        // 37..48; 38 left soft in play, 39 loading, 43 high-score line
        "Controls", "Menu", "Loading", "Trophies", "High scores", "Statistics", "%1. %2  %3\n", "New game",
        "Continue", "Paused", "Select level", "Arcade modes",
        // 49..52 pages of m3, m4, m8, m9
        "A puzzle game of matching pieces.\nThanks for playing!",
        "Select pieces of the same kind to match them. New pieces keep coming, so clear the board before it"
            + " fills up. Reach the goal shown at the start of each level to win it.",
        "The adventure has 6 chapters of 8 levels. Finish every level of a chapter to open the next chapter."
            + " New chapters also unlock arcade modes.",
        "Classic: make the required number of matches.\nTime Attack: match all pairs before the time runs out."
            + "\nPuzzle: make the required matches with the pieces you get.\nFlip: the board turns upside down"
            + " now and then.",
        // 53..65 first item 101..108 / bonus 201..205, message items 31..43
        "Joker piece! It matches any piece.", "Colour bomb! Match it to clear every piece of that kind.",
        "Cross piece! It clears its whole row and column.", "Clock piece! It stops the time for a few seconds.",
        SPECIAL, SPECIAL, SPECIAL, SPECIAL, BONUS, BONUS, BONUS, BONUS, BONUS,
        // 66 page of m10; 67 intro soft key; 68 page of m11; 70 About suffix;
        // 71 empty title of m0; 77 / 80 confirm texts of a30 / a24
        "Special pieces sometimes appear on the board. Select them to use their power. Bonus pieces give extra"
            + " points when they reach the bottom row.",
        "Skip",
        "Arrows or 2/4/6/8: move\n5 or centre key: select\nLeft soft key: OK\nRight soft key: back or pause\n"
            + "Name entry: keys 0-9 type letters, right arrow starts the next letter, left arrow deletes.",
        "", "Version 1.0", "", "", "", "", "", "",
        "Restart the adventure from chapter 1? Your chapter progress will be lost.", "", "",
        "Start a new game? The saved level of this mode will be lost.", "",
        // 82 Arcade, 84..87 mode names, 88 Adventure: labels, titles, score headers
        "Arcade", "", "Classic", "Time Attack", "Puzzle", "Flip", "Adventure", "", "",
        // 91 statistics; 93 Locked
        "Time played: %1 s\nLevels won: %2\nPieces turned: %3\nBonus pieces: %4", "", "Locked",
        // 94..106 trophy names; 107..119 descriptions, 120 progress
        "First win", "Matchmaker", "Big match", "Classic master", "Veteran", "Time master", "Puzzle master",
        "Flip master", "Collector I", "Collector II", "Collector III", "Hero", "Combo king",
        "Win your first level.", "Turn over 5000 pieces.", "Match 5 or more pieces at once.",
        "Win all levels of Classic.", "Win 50 levels.", "Win all levels of Time Attack.",
        "Win all levels of Puzzle.", "Win all levels of Flip.", "Match 600 green pieces.",
        "Match 400 red pieces.", "Match 200 blue pieces.", "Finish the adventure.",
        "Win a level with a chain of 5.", "%1\n%2 / %3",
        // 121..124 pause labels; 126 Delete; 127 chain; 128..130 message
        // items 52, 54; 131 name-entry title
        "Restart level", "Quit level", "Restart level", "Quit game", "", "Delete", "Chain x", "Level complete!",
        "Level complete!\nTotal score: %1\n%2", "Level failed!", "Enter your name", "",
        // 133 first game; 134..137 first game of a mode; 138..142 mode / adventure done;
        // 143 chapter done
        "Welcome! Select pieces of the same kind to match them and reach the level goal.",
        "Classic: make the number of matches shown before the board fills up.",
        "Time Attack: match all pairs before the time runs out.", "Puzzle: make the number of matches shown.",
        "Flip: watch out, the board turns upside down now and then!",
        "Classic complete!\nYou won a trophy.", "Time Attack complete!\nYou won a trophy.",
        "Puzzle complete!\nYou won a trophy.", "Flip complete!\nYou won a trophy.",
        "Adventure complete!\nYou won a trophy.", "Chapter complete!\nA new chapter is open.",
        // 144..156 trophy earned, message items 13..25
        TROPHY + "First win", TROPHY + "Matchmaker", TROPHY + "Big match", TROPHY + "Classic master",
        TROPHY + "Veteran", TROPHY + "Time master", TROPHY + "Puzzle master", TROPHY + "Flip master",
        TROPHY + "Collector I", TROPHY + "Collector II", TROPHY + "Collector III", TROPHY + "Hero",
        TROPHY + "Combo king",
        // 157..160 arcade level goal, modes 1..4; 161..164 adventure
        "Level %1\n" + MAKE, "Level %1\n" + MATCH_ALL, "Level %1\n" + MAKE, "Level %1\n" + MAKE,
        "%1, level %2\nMake %3 matches!", "%1, level %2\n" + MATCH_ALL, "%1, level %2\nMake %3 matches!",
        "%1, level %2\nMake %3 matches!",
        // 165 bonus; 166 record; 167 message item 8; 168..174 combo;
        // 175/176 flip; 177/178 top row; 179/180 message items 55/56
        "Bonus: %1", "New record: %1", "New rows of pieces come in from below. Do not let the board fill up!",
        "Combo x%1", "Good! x%1", "Great! x%1", "Super! x%1", "Awesome! x%1", "Amazing! x%1", "Incredible! x%1",
        "Upside down!", "Right way up!", "Hurry!", "Danger!", "Game over!\nTry again?", "Game over!",
    };

    static byte[] stringFile() throws IOException {
        // The strings start at byte 0 of `l`.
        ints(0, 0);                                     // offset of the strings in `l`
        shorts(830, 0, 0, 0, 0, 0);                     // loadStrings(n) guard strings[shortTable[830+n]]
        // The count must be exact: loadStrings reads exactly 181 entries.
        if (STRINGS.length != 181) {
            fail(STRINGS.length + " strings; loadStrings reads 181");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (String text : STRINGS) {
            // Space to '~' plus '\n': anything else would have no glyph. With only these chars,
            // writeUTF writes one byte each after its 2-byte length.
            if (!text.matches("[ -~\n]*")) {
                fail("a char has no glyph: " + text);
            }
            out.writeUTF(text);
        }
        return bytes.toByteArray();
    }

    // `b0`: every read is readChunk(0, offset, length) / readIntChunk.

    // Name entry: digit d types charTable[charStarts[d]], again within 1 s the next letter.
    static final String[] LETTERS = {" 0", ".,-!?1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8",
        "WXYZ9"};

    // Record k0..k7 of mode m, level L at int (L - 1) * 8.
    // k0 s per new row, mode 2 time limit, mode 3 modeGoal; k1 rows at the start
    // (even in mode 2, for the pair loop); k2 pairs to clear; k3 colours;
    // k4 item and k5 bonus kinds, 0 in levels 1-2; k6 points per pair matched (awardPoints) and
    // pop-up tier; k7 points per
    // empty cell, mode 2 pointsPerSecondLeft.
    static final int[][] LEVELS = {
        {8, 3, 4, 3, 8, 5, 1000, 100},   // mode 1 Classic
        {60, 2, 7, 3, 0, 0, 1000, 100},  // mode 2 Time Attack; k7 = points per second left
        {14, 3, 4, 3, 8, 5, 1000, 100},  // mode 3 Puzzle; k0 = picks per new row, 2 per
                                         //   preview card (drawHandUpTo(pickCount >> 1))
        {8, 3, 4, 3, 8, 5, 1000, 100},   // mode 4 Flip
    };

    // Curves (interpolateCurve): ms per step, then samples; the last one holds.
    static final int[] FALL = {25, 256, 205, 154, 102, 51, 0};     // ends at 0
    static final int[] PULSE = {100, 256, 512, 768, 512, 256, 0};  // starts != 0, ends at 0

    // Animation slots {interval ms, image ids...}; written as "-1, interval, ids" (read in a pre-pass).
    // Padding goes in front: ints before the first -1 are ignored.
    static final int[][] ANIMATIONS = {
        {100},                                             // 0 default, no frames
        {150, 539}, {150, 540}, {150, 541}, {150, 542},    // 1..8 turning face up (21), types 1..8
        {150, 543}, {150, 544}, {150, 545}, {150, 546},
        {50, 547},                                         // 9 turning face up, filler 501
        {800, 539}, {800, 540}, {800, 541}, {800, 542},    // 10..17 turning face down (22); the face
        {800, 543}, {800, 544}, {800, 545}, {800, 546},    //   stays 0.8 s
        {200, 1}, {200, 2}, {200, 4},                      // 18..23 armed items 101, 102, 104..107
        {200, 5}, {200, 6}, {200, 7},
        {200, 29},                                         // 24 vanishing (103)
        {200, 9}, {200, 10}, {200, 11}, {200, 12}, {200, 13},  // 25..29 armed bonus 201..205
        {100, 0},                                          // 30 entering row (5), types 1..8 and 108
        {100, 1}, {100, 2}, {100, 3}, {100, 4},            // 31..37 entering row, items 101..104,
        {100, 6}, {100, 5}, {100, 7},                      //   106, 105, 107
        {500, 29}, {500, 29},                              // 38, 39 pop-up
    };

    static void writeInts(DataOutputStream out, int... values) throws IOException {
        for (int value : values) {
            out.writeInt(value);
        }
    }

    /** Fails unless the next b0 chunk starts where the code reads it. */
    static void at(DataOutputStream out, int offset, String what) {
        if (out.size() != offset) {
            fail("b0: " + what + " starts at " + out.size() + ", read at " + offset);
        }
    }

    static byte[] b0File() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        byte[] starts = new byte[11];
        for (int d = 0; d < 10; d++) {
            // writeBytes writes the low byte of each char, which is enough for these ASCII
            // letters; the 42 letters are then padded to 51.
            out.writeBytes(LETTERS[d]);                 // charTable, 51 bytes
            // Running sum of the letter counts: starts[d] is the first letter of digit d and
            // starts[10] = 42 is the end.
            starts[d + 1] = (byte) (starts[d] + LETTERS[d].length());
        }
        out.write(new byte[51 - out.size()]);
        at(out, 51, "charStarts");
        out.write(starts);                              // 0 2 8 12 16 20 24 28 33 37 42
        // 51 letter bytes plus 11 start bytes end at 62, and these 44 zero bytes reach 106.
        out.write(new byte[40 + 4]);                    // thumbTable (unused), 4 bytes not read
        at(out, 106, "chapterLevels");
        for (int c = 0; c < 6; c++) {                   // chapter c, button r: gameMode, gameLevel
            for (int r = 0; r < 8; r++) {
                // Example: chapter c = 2, button r = 5 gives gameMode 2, gameLevel 6. Six chapters
                // * 8 buttons * 2 ints * 4 bytes = 384 bytes, from 106 to 490.
                writeInts(out, 1 + r % 4, 1 + 2 * c + r / 4);
            }
        }
        for (int mode = 1; mode <= 4; mode++) {
            // Each mode takes 12 levels * 8 ints * 4 bytes = 384 bytes, so mode 1 starts at 490
            // and the fall curve at 490 + 4 * 384 = 2026.
            at(out, 490 + 384 * (mode - 1), "level records of mode " + mode);
            int[] k = LEVELS[mode - 1];
            // k1 and k3 must lie in 1..8. In mode 2, k1 must be even so the starting rows split
            // into pairs.
            if (k[0] < 1 || k[1] < 1 || k[1] > 8 || k[2] < 1 || k[3] < 1 || k[3] > 8 || mode == 2 && k[1] % 2 != 0) {
                fail("the level record of mode " + mode + " breaks a rule of the level records");
            }
            for (int level = 1; level <= 12; level++) {
                for (int n = 0; n < 8; n++) {
                    // k4 and k5 are forced to 0 in levels 1 and 2; every other level repeats the
                    // mode's record.
                    out.writeInt((n == 4 || n == 5) && level <= 2 ? 0 : k[n]);
                }
            }
        }
        at(out, 2026, "fall curve");
        writeInts(out, FALL);
        writeInts(out, PULSE);                          // b0 2054
        // FALL must start non-zero and end at 0. PULSE must start and continue non-zero, and end
        // at 0.
        if (FALL[0] == 0 || FALL[6] != 0 || PULSE[0] == 0 || PULSE[1] == 0 || PULSE[6] != 0) {
            fail("a curve breaks a rule of the curves");
        }
        at(out, 2082, "animation table (299 ints)");
        int used = 0;
        for (int[] animation : ANIMATIONS) {
            // Each record takes its -1 marker plus the interval and the ids.
            used += 1 + animation.length;
            // A -1 inside a record would be read as the start of a new record, and the interval is
            // used as a divisor.
            if (animation[0] == 0 || Arrays.stream(animation).anyMatch(v -> v == -1)) {
                fail("animation table: interval 0 (a divisor) or a stray -1");
            }
        }
        // At most 40 records in 299 ints; the table now uses all 40 records.
        if (ANIMATIONS.length > 40 || used > 299) {
            fail("animation table: more than 40 records or 299 ints");
        }
        // Zero padding goes in front because ints before the first -1 are ignored. The table now
        // holds exactly 40 records in 119 ints, so 180 ints of padding bring b0 to 2082 + 4 * 299
        // = 3278 bytes.
        out.write(new byte[4 * (299 - used)]);
        for (int[] animation : ANIMATIONS) {
            out.writeInt(-1);                           // becomes the frame count K
            writeInts(out, animation);
        }
        return bytes.toByteArray();
    }

    static byte[] tableFile() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // 2355 bytes + 2689 * 2 + 67 * 4 = 8001 bytes, the size of `i`.
        out.write(dataBytes);
        for (short value : shortTable) {
            out.writeShort(value);
        }
        writeInts(out, intTable);
        return bytes.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            fail("usage: java -Djava.awt.headless=true ResourceGenerator.java <outputDir>");
        }
        fonts();
        keys();
        images();
        // Order matters: images() must run before g0.toByteArray(), and tableFile() must run last
        // because every earlier step, including soundFile(), menus() and stringFile(), still fills
        // dataBytes, shortTable or intTable.
        byte[][] files = {null, null, paletteFile(), g0.toByteArray(), soundFile(), null};
        menus();
        files[1] = stringFile();
        files[5] = b0File();
        files[0] = tableFile();

        // Checks; a slot written twice already failed in put().
        String[] names = {"i", "l", "p", "g0", "s", "b0"};
        int[] sizes = {SIZE_I, SIZE_L, SIZE_P, SIZE_G0, SIZE_S, SIZE_B0};
        for (int n = 0; n < names.length; n++) {
            if (files[n].length != sizes[n]) {
                fail("`" + names[n] + "` is " + files[n].length + " bytes; the game needs exactly " + sizes[n]);
            }
        }
        // shortTable[836] is the end of set 0, written as 195 in images(). The records there add
        // up to exactly 195 frames (126 plain records, 94 of them glyphs, plus the extra transform
        // frames), so adding a record or a transform means updating 195 as well.
        if (shortTable[836] != frames) {
            fail("shortTable[836] = " + shortTable[836] + ", but g0 holds " + frames + " frames");
        }
        for (int id = 0; id < 742; id++) {
            // Ids never passed to record() keep the value 0, so they show frame 0 (the face-down
            // tile); this only catches ids that point past the end.
            if (shortTable[850 + id] >= frames) {
                fail("image id " + id + " maps to frame " + shortTable[850 + id] + " >= " + frames);
            }
        }
        for (int m = 0; m < MENUS.length; m++) {
            // Only button lists (type 5, or 0) have rows to check.
            if (MENUS[m] == null || MENUS[m][0] != 5 && MENUS[m][0] != 0) {
                continue;
            }
            int rows = MENUS[m][2];
            boolean enabled = false;
            // The row count must match the action ids that follow it; m0 counts its spare -1 as a
            // row (8 rows).
            if (rows > 9 || rows != MENUS[m].length - 3) {
                fail("m" + m + ": bad row count " + rows + " (at most 9)");
            }
            for (int row = 3; row < 3 + rows; row++) {
                int a = MENUS[m][row];
                if (a != -1 && (a < 0 || a >= ACTIONS.length || ACTIONS[a] == null)) {
                    fail("m" + m + " lists the undefined action " + a);
                }
                // A row only counts as selectable if it names an action whose initial state is 0.
                enabled |= a != -1 && ACTIONS[a][2] == 0;
            }
            if (!enabled) {
                fail("m" + m + " has no enabled row: the cursor loop never ends");
            }
        }
        int ink = 0;
        // If the host has no font, drawString leaves every glyph blank, so the build stops here
        // instead of shipping an empty font.
        for (byte pixel : glyph('A')) {
            ink += pixel;
        }
        if (ink == 0) {
            fail("the JDK monospaced font drew nothing: the build host needs a font");
        }

        File dir = new File(args[0]);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            fail("cannot create " + dir);
        }
        for (int n = 0; n < names.length; n++) {
            try (FileOutputStream file = new FileOutputStream(new File(dir, names[n]))) {
                file.write(files[n]);
            }
        }
        // sprite sets 1..13 hold no frames, but loadSpriteSet opens g<n> all the same
        for (int n = 1; n <= 13; n++) {
            // These files are left empty: a 0-byte file is enough, because the sets hold no
            // frames.
            new FileOutputStream(new File(dir, "g" + n)).close();
        }
        System.out.println("ResourceGenerator: wrote i, l, p, g0, s, b0 (" + frames + " frames) to " + dir);
    }
}

