/*
 * Reads the file named by the first argument and prints its TextDecoder-decoded text.
 */
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import net.fenmetro.tditsk.free.TextDecoder;

public class DecodeEntry {
	public static void main(String[] args) throws Exception {
		byte[] entry = Files.readAllBytes(Paths.get(args[0]));
		// Printed as UTF-8, with autoflush on.
		new PrintStream(System.out, true, "UTF-8").println(new TextDecoder().decode(entry));
	}
}
