package github.ankushsachdeva.emojicon;

/**
 * Stands in for the emojicon library's sticker pack class (obfuscated name kept); nothing calls its members.
 */
public class v {
}
