/*
 * Copies a jar entry by entry, rewriting names under org/jetbrains/kotlin/com/intellij/ to
 * com/intellij/ in each class file's constant pool. main streams every entry through and hands
 * class files to relocate, which walks the pool in order, rewriting UTF-8 entries and copying the
 * others by their fixed size. The entry count stays the same, so the indexes by which the rest of
 * the class refers to the pool remain valid.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Build helper: the kotlin-android-extensions compiler plugin on Maven Central is built against
 * kotlin-compiler-embeddable, whose IntelliJ classes sit under org/jetbrains/kotlin/com/intellij/,
 * while kotlin-maven-plugin runs the plain kotlin-compiler. This copies the plugin jar, rewriting
 * that prefix to com/intellij/ in the constant pool of every class file.
 * Usage: java RelocateIntellij.java IN.jar OUT.jar
 */
public class RelocateIntellij {

    public static void main(String[] args) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                byte[] data = in.readAllBytes();
                if (entry.getName().endsWith(".class")) {
                    data = relocate(data);
                }
                // A fresh entry with only the name lets ZipOutputStream work out the size and
                // checksum of the rewritten data.
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(data);
                out.closeEntry();
            }
        }
    }

    static byte[] relocate(byte[] classFile) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(classFile));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(classFile.length);
        DataOutputStream out = new DataOutputStream(bytes);
        // The magic number and the minor and major versions are copied as is; the pool count
        // follows them.
        out.writeInt(in.readInt());
        out.writeShort(in.readUnsignedShort());
        out.writeShort(in.readUnsignedShort());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        // Pool indexes start at 1, so a count of n means entries in slots 1 to n - 1.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1: {
                    byte[] utf = new byte[in.readUnsignedShort()];
                    in.readFully(utf);
                    // ISO-8859-1 maps each byte to one char and back, so the stored modified UTF-8
                    // bytes survive unchanged apart from the ASCII prefixes. The slash form
                    // matches internal names and descriptors, and the dotted form matches names
                    // written with dots. For example,
                    // org/jetbrains/kotlin/com/intellij/psi/PsiElement shrinks by 21 bytes to
                    // com/intellij/psi/PsiElement, which is why the length is written anew.
                    String text = new String(utf, StandardCharsets.ISO_8859_1)
                            .replace("org/jetbrains/kotlin/com/intellij/", "com/intellij/")
                            .replace("org.jetbrains.kotlin.com.intellij.", "com.intellij.");
                    byte[] rewritten = text.getBytes(StandardCharsets.ISO_8859_1);
                    out.writeShort(rewritten.length);
                    out.write(rewritten);
                    break;
                }
                case 5: case 6:
                    copy(in, out, 8);
                    // Long and double constants take two pool slots, so the next index is skipped.
                    i++;
                    break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                    copy(in, out, 4);
                    break;
                case 15:
                    copy(in, out, 3);
                    break;
                case 7: case 8: case 16: case 19: case 20:
                    copy(in, out, 2);
                    break;
                // With an unknown tag the entry sizes can no longer be followed, so the whole copy
                // stops.
                default:
                    throw new IOException("unknown constant pool tag " + tag);
            }
        }
        // Everything after the pool refers to it only by index and is copied byte for byte.
        out.write(in.readAllBytes());
        return bytes.toByteArray();
    }

    private static void copy(DataInputStream in, DataOutputStream out, int n) throws IOException {
        byte[] buffer = new byte[n];
        in.readFully(buffer);
        out.write(buffer);
    }
}
