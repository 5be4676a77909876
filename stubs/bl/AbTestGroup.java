/*
 * Stand-in for a group of the host app's A/B test service; see AbTestManager.
 */
package bl;

public class AbTestGroup {

    private final Config mConfig;

    AbTestGroup(String value) {
        mConfig = new Config(value);
    }

    public boolean isHit() {
        return mConfig.getValue() != null;
    }

    public Config getConfig() {
        return mConfig;
    }

    public static class Config {

        private final String mValue;

        Config(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }
}
