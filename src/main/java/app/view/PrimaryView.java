/*
 * Declares a final view type that adds nothing to ViewComponent.
 */
package app.view;

import app.core.ViewComponent;

public final class PrimaryView extends ViewComponent {

}
