/*
 * Stand-in for the host app's A/B test service: a test is hit when the bl.config file holds
 * abtest.<name>, and that line's value is the group's config.
 */
package bl;

public class AbTestManager {

    public static AbTestGroup getGroup(String name) {
        return new AbTestGroup(ConfigCenter.load().getProperty("abtest." + name));
    }
}
