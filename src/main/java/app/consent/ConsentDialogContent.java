/*
 * Composes the consent panel from branding, vendors and an accent color, and supplies three remembered
 * callbacks. The accept-all and reject-all callbacks send AcceptAllAction or RejectAllAction
 * through onAction. The third callback sets the caller's dialogShown state to true.
 * ConsentUi.ConsentPanel receives these callbacks, plus whether to show the reject button, taken
 * from the branding config.
 */
package app.consent;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ConsentDialogContent implements Function2 {
  public final BrandingConfig config;
  public final List vendors;
  public final long accent;
  public final Function1 onAction;
  public final MutableState dialogShown;

  public ConsentDialogContent(BrandingConfig config, List vendors, long accent, Function1 onAction, MutableState dialogShown) {
    this.config = config;
    this.vendors = vendors;
    this.accent = accent;
    this.onAction = onAction;
    this.dialogShown = dialogShown;
  }

  /**
   * Each static helper takes just the value it needs, so the remembered lambdas capture only a
   * callback or a state and hold no reference to this object.
   */
  public static final Unit invokeAcceptAll(Function1 onAction) {
    onAction.invoke(AcceptAllAction.instance);
    return Unit.INSTANCE;
  }

  public static final Unit invokeRejectAll(Function1 onAction) {
    onAction.invoke(RejectAllAction.instance);
    return Unit.INSTANCE;
  }

  public static final Unit markDialogShown(MutableState dialogShown) {
    dialogShown.setValue(Boolean.TRUE);
    return Unit.INSTANCE;
  }

  public final void render(Composer composer, int changed) {
    if ((changed & 11) == 2 && composer.getSkipping()) {
      composer.skipToGroupEnd();
      return;
    }
    // Each callback sits in its own replace group, which keeps its remembered slot separate. The
    // lambda is recreated only when onAction differs from the last composition or nothing has been
    // stored yet.
    composer.startReplaceGroup(-1534082887);
    boolean acceptChanged = composer.changed(this.onAction);
    Function1 acceptAction = this.onAction;
    Object acceptRemembered = composer.rememberedValue();
    if (acceptChanged || acceptRemembered == Composer.Companion.getEmpty()) {
      acceptRemembered = (Function0) () -> invokeAcceptAll(acceptAction);
      composer.updateRememberedValue(acceptRemembered);
    }
    Function0 onAcceptAll = (Function0) acceptRemembered;
    composer.endReplaceGroup();
    composer.startReplaceGroup(-1534080327);
    // onAction is checked again here because each group records its own comparison.
    boolean rejectChanged = composer.changed(this.onAction);
    Function1 rejectAction = this.onAction;
    Object rejectRemembered = composer.rememberedValue();
    if (rejectChanged || rejectRemembered == Composer.Companion.getEmpty()) {
      rejectRemembered = (Function0) () -> invokeRejectAll(rejectAction);
      composer.updateRememberedValue(rejectRemembered);
    }
    Function0 onRejectAll = (Function0) rejectRemembered;
    composer.endReplaceGroup();
    // Read directly rather than remembered, so a new branding config shows or hides the reject
    // button on each recomposition.
    boolean showRejectButton = !Boolean.FALSE.equals(this.config.getShowRejectButton());
    composer.startReplaceGroup(-1534075929);
    MutableState dialogShown = this.dialogShown;
    Object shownRemembered = composer.rememberedValue();
    // Remembered without a change check, so the first stored lambda, with the dialogShown it
    // captured then, stays in use for the life of this slot.
    if (shownRemembered == Composer.Companion.getEmpty()) {
      shownRemembered = (Function0) () -> markDialogShown(dialogShown);
      composer.updateRememberedValue(shownRemembered);
    }
    Function0 onShown = (Function0) shownRemembered;
    composer.endReplaceGroup();
    ConsentUiKt.ConsentPanel(this.config, this.vendors, this.accent, onAcceptAll, onRejectAll, showRejectButton, onShown, composer, 1572936);
  }

  @Override
  public final Object invoke(Object composerObj, Object changedObj) {
    render((Composer) composerObj, ((Number) changedObj).intValue());
    return Unit.INSTANCE;
  }
}
