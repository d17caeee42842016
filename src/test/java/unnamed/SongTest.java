/*
 * Plays the song through the real MIDlet and checks keys, timing, lyric colours and pictures
 * against the canvas buffer. The song screen, MIDI player and lyric decoder are fetched once; each
 * test opens the song from the menu with open or play, and the @After method presses * if the song
 * is still showing and waits for the menu, so every test starts from the menu. wordPoint uses the
 * decoder's line and word tables and the glyph table to find one pixel inside a given word, and
 * tests compare that pixel with the highlight, text or picture colour. Positions are compared
 * against the lyric times in tenths.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.sound.midi.Sequencer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The song through the real MIDlet, with the sound card stand-in (pom.xml sets ALSA_CONFIG_PATH).
 * Lyric times in data.bin, in tenths: lines start at 20, 60, 100, 125, 145 and 178; line 0 has
 * words 0-4 at 20, 27, 34, 41 and 48, line 1 words 5-9 from 60, line 2 words 10-14 from 100.
 */
public class SongTest {

    static GameScreen song;
    static MidiPlayer midi;
    static PackedDataDecoder lyrics;

    @BeforeClass
    public static void startPhone() {
        start();
        song = (GameScreen) canvas.screens[2];
        midi = canvas.getMidiPlayer();
        lyrics = canvas.getDecoder();
    }

    @After
    public void backToTheMenu() {
        if (onScreen(2)) {
            press('*');
        }
        waitFor("the menu", 3000, () -> onScreen(1));
    }

    /** Opens the song from the menu; each test plays it from its start on a new player. */
    static void open(char key) {
        // Set before the key press so that opening the song sets the player up again instead of
        // reusing the last one.
        midi.needsSetup = true;
        press(key);
        waitFor("the song's intro", 3000, () -> onScreen(2) && song.introPending);
    }

    static void play(char key) {
        open(key);
        skipIntro();
    }

    /** Any key starts the song; returns once its new player has started. */
    static void skipIntro() {
        press('0');
        waitForMusic(midi.player);
    }

    static void waitForMusic(Player old) {
        // The check needs a player object different from old, so a player left over from an
        // earlier test never counts as the music starting.
        waitFor("the music", 5000, () -> midi.player != old && midi.player.getState() == Player.STARTED);
    }

    static void waitForPosition(int from) {
        waitFor("position " + from, 15000, () -> song.position >= from);
    }

    /** A point in the first rect of the word's first glyph, on the row of the word's line. */
    static int[] wordPoint(int word) {
        byte[] lines = lyrics.getLineTable();
        int line = 0;
        while (word > u16(lines, line * 7 + 4)) {
            line++;
        }
        int rec = lyrics.getOffsets()[word];
        // Entry byte 5 is the word's first character code and byte 2 its x; the point adds the
        // glyph's first rect offset (record bytes 4 and 5) and y offset (byte 2), and the row y
        // comes from the line's style byte. The glyph needs at least one rect for the point to
        // land on ink.
        int code = lyrics.getEntryTable()[rec + 5] & 0xff;
        int glyph = glyphRecord(code);
        byte[] glyphs = canvas.getGlyphRenderer().glyphData;
        return new int[] {lyrics.getEntryTable()[rec + 2] + glyphs[glyph + 4],
            Constants.lyricRowY[lines[line * 7 + 6]] + glyphs[glyph + 2] + glyphs[glyph + 5]};
    }

    static int wordPixel(int word) {
        int[] p = wordPoint(word);
        return screenPixel(p[0], p[1]);
    }

    static int tracks() throws Exception {
        // Reads the player's private sequencer field by reflection to count the tracks it was
        // given: 13 with the melody and 12 without.
        java.lang.reflect.Field f = midi.player.getClass().getDeclaredField("sequencer");
        f.setAccessible(true);
        return ((Sequencer) f.get(midi.player)).getSequence().getTracks().length;
    }

    @Test
    public void menuTwoPlaysWithTheMelodyAndOneWithout() throws Exception {
        open('2');
        assertTrue(midi.isMelodyOn());
        skipIntro();
        assertEquals(13, tracks());
        Player withMelody = midi.player;
        press('*');
        waitFor("the menu", 2000, () -> onScreen(1));
        // Leaving the song stops the player at PREFETCHED instead of closing it.
        assertEquals(Player.PREFETCHED, withMelody.getState());

        press('1'); // the switch alone makes a new player
        waitFor("the song's intro", 3000, () -> onScreen(2) && song.introPending);
        assertFalse(midi.isMelodyOn());
        skipIntro();
        assertEquals(12, tracks());
    }

    @Test
    public void introWaitsFourSecondsOrAKey() {
        open('1');
        Player old = midi.player;
        // After 3.5 s the intro (state 0) is still showing, and within the next 1.5 s state 1
        // begins by itself.
        sleep(3500);
        assertEquals(0, song.state);
        waitFor("the song after 4 s", 1500, () -> song.state == 1);
        waitForMusic(old);
        press('*');
        waitFor("the menu", 2000, () -> onScreen(1));
        open('1');
        old = midi.player;
        press('#');
        // A key during the intro must start the song within 300 ms.
        waitFor("the song at once", 300, () -> song.state == 1);
        waitForMusic(old);
    }

    @Test
    public void lyricsShowCurrentAndNextLineAndLightUpWordByWord() {
        play('2');
        // Between positions 30 and 37, word 0 (from 20) has been sung and word 4 (from 48) has
        // not.
        waitForPosition(30);
        assertTrue(song.position < 38);
        assertEquals("sung word", lyrics.getHighlightColor(), wordPixel(0));
        assertEquals("word to come", lyrics.getTextColor(), wordPixel(4));
        assertEquals("next line, second row", lyrics.getTextColor(), wordPixel(5));

        // word 3 (41 to 48) fills from its left while it is sung
        int[] left = wordPoint(3);
        // Byte 3 of the entry is the word's width, so this point is 6 pixels short of its right
        // end; while the word is half sung, only the left side shows the highlight colour.
        int right = left[0] + lyrics.getEntryTable()[lyrics.getOffsets()[3] + 3] - 6;
        waitFor("word 3 half lit", 1500, () -> screenPixel(left[0], left[1]) == lyrics.getHighlightColor()
                && screenPixel(right, left[1]) == lyrics.getTextColor());

        // once line 1 is sung, line 2 (style 0) takes the first row
        waitForPosition(62);
        assertEquals(lyrics.getHighlightColor(), wordPixel(5));
        assertEquals(lyrics.getTextColor(), wordPixel(10));
    }

    static int picturePixel() {
        return pixel(canvas.getSprites().getFrame(song.currentPicture), 64, 40);
    }

    @Test
    public void oneCyclesColourPairsAndTwoHidesAndShowsTheLyrics() {
        play('1');
        waitForPosition(25);
        for (int level = 1; level <= 5; level++) {
            press('1');
            // Five presses give levels 1, 2, 3, 4 and then 0, and the colour table entry at pair ×
            // 2 is the colour that sung word 0 must show.
            int pair = level % 5;
            assertEquals(pair, lyrics.level);
            waitFor("colour pair " + pair, 1000, () -> wordPixel(0) == PackedDataDecoder.COLOR_TABLE[pair * 2]);
        }
        press('2');
        assertFalse(lyrics.isEnabled());
        // Hidden lyrics leave the picture visible, compared here with the picture's pixel at 64,
        // 40.
        waitFor("the lyrics hidden", 1000, () -> wordPixel(0) == picturePixel());
        press('2');
        waitFor("the lyrics shown", 1000, () -> wordPixel(0) == lyrics.getHighlightColor());
    }

    @Test
    public void threeChangesThePictureWithARandomEffectNotRestartedWhileItRuns() {
        play('2');
        int first = picturePixel();
        press('3');
        // The effect is drawn at random from types 2 to 10.
        assertTrue(song.effectType >= 2 && song.effectType <= 10);
        waitFor("the effect running", 1000, () -> song.transitionStep > 0);
        long started = song.lastActionTime;
        int effect = song.effectType;
        // A second 3 while the effect runs must leave its start time and its type unchanged.
        press('3');
        assertEquals(started, song.lastActionTime);
        assertEquals(effect, song.effectType);
        // effectType goes back to -1 once the effect ends, and by then the picture has moved on to
        // 1.
        waitFor("the effect done", 2000, () -> song.effectType == -1);
        assertEquals(1, song.currentPicture);
        assertTrue(first != picturePixel());
        waitFor("picture 1 shown", 1000, () -> screenPixel(64, 40) == picturePixel());
    }

    @Test
    public void fourAndFiveMoveTheDelayAndShowItForThreeSeconds() {
        play('1');
        press('4');
        // One 4 gives 350 and then two 5s give 450, so each key moves the delay by 50.
        assertEquals(350, song.delayTime);
        waitFor("the delay bubble", 1000, () -> screenPixel(124, 23) == 0xffffff);
        press('5');
        press('5');
        assertEquals(450, song.delayTime);
        // The bubble is still showing 2.5 s after the last key and must be gone within 1.5 s more.
        sleep(2500);
        assertTrue(song.showDelay);
        waitFor("the bubble gone", 1500, () -> !song.showDelay);
        waitFor("the picture back", 1000, () -> screenPixel(124, 23) == picturePixel());
    }

    @Test
    public void starStopsTheMusicAndReturnsToTheMenu() {
        play('2');
        Player player = midi.player;
        press('*');
        waitFor("the menu", 2000, () -> onScreen(1));
        assertEquals(Player.PREFETCHED, player.getState());
    }

    @Test
    public void thePictureChangesByItselfEveryTenPointThreeSeconds() {
        play('1');
        // Picture 0 is still showing at 10 s, and picture 1 must follow within the next 1.5 s.
        sleep(10000);
        assertEquals(0, song.currentPicture);
        waitFor("the second picture", 1500, () -> song.currentPicture == 1);
    }

    @Test
    public void theSongReturnsToTheMenuAtItsEnd() {
        play('1');
        waitFor("the end of the song", 25000, () -> onScreen(1));
        press('1'); // the same key again: the player closed at its end is not reused
        waitFor("the song's intro", 3000, () -> onScreen(2) && song.introPending);
        skipIntro();
    }

    @Test
    public void theSongPicksTheLineWhoseTimeHasCome() {
        play('2');
        // A separate GameScreen gets the decoder's tables and a position set directly, and paint
        // alone must choose lyricIndex without the music running.
        GameScreen lines = new GameScreen(canvas);
        lines.lineTable = lyrics.getLineTable();
        lines.entryTable = lyrics.getEntryTable();
        lines.entryOffsets = lyrics.getOffsets();
        lines.lineCount = lyrics.getBlockCount();
        lines.state = 1;
        lines.effectType = -1;
        lines.lastActionTime = System.currentTimeMillis();
        javax.microedition.lcdui.Graphics g = Image.createImage(128, 127).getGraphics();
        // time: the index of the next line, whose predecessor is being sung
        int[][] cases = {{0, -1}, {10, 0}, {20, 0}, {21, 1}, {60, 1}, {61, 2}, {130, 4}, {300, 5}, {140, 4}, {90, 2}};
        // The last two cases move the time backwards (300, then 140, then 90), so the index must
        // follow from the time itself, not only step forward.
        for (int[] c : cases) {
            lines.position = c[0];
            lines.paint(g);
            assertEquals("time " + c[0], c[1], lines.lyricIndex);
        }
    }
}
