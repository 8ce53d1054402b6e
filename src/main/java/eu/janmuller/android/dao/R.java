package eu.janmuller.android.dao;

public final class R {
	/** Helper class that will hold ID of layout XML file created
	 * in <code>../res/layout/</code> folder.
	 */
	public static final class layout {
		public static final int main=0x7f030033;
	};
	/** Helper class that will hold all IDs of strings used
	 * in <code>../res/values/strings.xml</code> file.
	 */
	public static final class string {
		public static final int app_name=0x7f07005b;
	};
	/** Helper class that will hold ID of image drawables created
	 * in <code>../res/drawable-**</code> folder.
	 */
	public static final class drawable {
		public static final int ic_launcher=0x7f020098;
	};
};
