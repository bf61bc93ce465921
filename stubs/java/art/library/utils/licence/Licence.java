// Stand-in for art.library.utils.licence.Licence: holds no key, so it decrypts nothing.
package art.library.utils.licence;

public class Licence {

	/** Always throws: there is no key here, so callers use the stored value as it is. */
	public static String decrypt(String value) throws Exception {
		throw new Exception("No licence key: value cannot be decrypted");
	}
}
