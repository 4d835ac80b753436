/*
 * Extends ChannelParam with one method that supplies a HandleLayout.
 */
package unnamed;

public interface HandleProvider extends ChannelParam {
    HandleLayout provideHandle();
}
