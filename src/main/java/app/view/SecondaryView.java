/*
 * A second final ViewComponent subclass with no members of its own.
 */
package app.view;

import app.core.ViewComponent;

public final class SecondaryView extends ViewComponent {

}
