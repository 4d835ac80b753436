/*
 * Hosts a family SOS screen: it keeps up to five contacts and an SOS text in SharedPreferences,
 * lets the user edit them, and asks the activity to send the text to every distinct non-blank
 * phone number. onCreate reads the stored contacts and message into observable state fields, then
 * installs SosScreen as the root content. SosScreen sets up the theme, a result launcher and a
 * confirmation dialog, and hands the shared state to the scaffold, which hosts the editor and
 * header sections. sendSos applies the busy, 30-second and empty-list guards before it launches
 * the sending coroutine on the lifecycle scope. Status text and the sending flag are shared
 * through MutableValue fields that the composable sections read.
 */
package com.dorrano.kazokusos;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.RegisterLauncherEffect;
import unnamed.ErrorLogger;
import unnamed.ListUtil;
import unnamed.ComposableLambda;
import unnamed.EmptyList;
import unnamed.ComposeSupport;
import unnamed.PaddingModifiers;
import unnamed.ChannelParam;
import unnamed.IterableUtil;
import unnamed.Coroutines;
import unnamed.ModifierChain;
import unnamed.LoadingState;
import unnamed.CoroutineBody;
import unnamed.ResultRegistryOwner;
import unnamed.ThemeWrapper;
import unnamed.SaveableState;
import unnamed.TextFields;
import unnamed.ScopeHolder;
import unnamed.ComposerState;
import unnamed.HandleLayout;
import unnamed.CoroutineUtil;
import unnamed.ButtonColorSet;
import unnamed.SizeModifiers;
import unnamed.ButtonStyles;
import unnamed.ParentJob;
import unnamed.TaggedValue;
import unnamed.ColorConstants;
import unnamed.Callback1;
import unnamed.NodeFactory;
import unnamed.RoundedShape;
import unnamed.IntSpan;
import unnamed.ActivityContent;
import unnamed.ShapeFactory;
import unnamed.IntSpanIterator;
import unnamed.DismissRequest;
import unnamed.SosButtonContent;
import unnamed.ColorPalette;
import unnamed.ConfirmButtonContent;
import unnamed.SosHeaderRestart;
import unnamed.HorizontalAlign;
import unnamed.PrefsProvider;
import unnamed.MutableValue;
import unnamed.Callback2;
import unnamed.PermissionCallback;
import unnamed.StateSetter;
import unnamed.ContactRowContent;
import unnamed.PaletteFactory;
import unnamed.RestartScope;
import unnamed.RowPolicies;
import unnamed.SaveContactsAction;
import unnamed.RowMeasurePolicy;
import unnamed.AlignModifier;
import unnamed.DismissButtonContent;
import unnamed.LifecycleScope;
import unnamed.ContactEditorRestart;
import unnamed.RangeUtil;
import unnamed.LocalValues;
import unnamed.FontWeights;
import unnamed.TextComposables;
import unnamed.ScaffoldContent;
import unnamed.StringUtil;
import unnamed.MainDispatchers;
import unnamed.ComposeHelpers;
import unnamed.DisposableEffectHandle;
import unnamed.ModifierMaterializer;
import unnamed.NodeSetters;
import unnamed.ButtonShape;
import unnamed.FlowCompat;
import unnamed.WeightModifier;
import unnamed.ManagedLauncher;
import unnamed.TextAlignValue;
import unnamed.ResultRegistry;
import unnamed.ComposeHostView;
import unnamed.ScopeRegisterBlock;
import unnamed.ColumnPolicies;
import unnamed.HostActivity;
import unnamed.ComposerSlots;
import unnamed.Action;
import unnamed.ResultRegistryLocal;
import unnamed.ColumnMeasurePolicy;
import unnamed.ContentLayout;
import unnamed.SavedStateTree;
import unnamed.LauncherRef;
import unnamed.LazyValue;
import unnamed.ActivityLifecycle;
import unnamed.MaterialWidgets;
import unnamed.ViewModelStoreTree;
import unnamed.FillModifier;
import unnamed.SaveableKeyFactory;
import unnamed.NoOpAction;
import unnamed.NodeSetter;
import unnamed.ContextHolder;
import unnamed.DelayUtil;
import unnamed.AndroidLocals;
import unnamed.EmptyModifier;
import unnamed.Contact;

public final class MainActivity extends HostActivity {
    public static final int STABLE;
    /**
     * Wall-clock milliseconds compared against the current time in sendSos; it starts at 0, so the
     * first call always passes the 30-second check.
     */
    public long lastSendTime;
    /**
     * Preferences are created lazily by PrefsProvider, so nothing is read until onCreate first
     * calls getValue.
     */
    public final LazyValue prefs;
    /**
     * Observable list of Contact rows that have a non-blank phone; it starts empty and is filled
     * in onCreate.
     */
    public final MutableValue contacts;
    /**
     * SOS text that is sent; it starts with the built-in default, and onCreate replaces it with
     * the stored value unless that value is blank.
     */
    public final MutableValue sosMessage;
    /**
     * One-line status shown to the user; showStatus is its only writer in this class, and the
     * initial text asks for contacts to be set first.
     */
    public final MutableValue statusMessage;
    /**
     * True while a send is in progress; sendSos returns at once while it is set, and the header
     * disables its buttons.
     */
    public final MutableValue isSending;

    static {
        STABLE = 0;
    }

    public MainActivity() {
        // Wrapping the provider in LazyValue defers the preference lookup until the activity is
        // attached, since the constructor runs before onCreate.
        PrefsProvider prefsProvider = new PrefsProvider(this, 5);
        prefs = new LazyValue(prefsProvider);
        contacts = LoadingState.mutableState(EmptyList.INSTANCE);
        sosMessage = LoadingState.mutableState("【家族へSOS】異常事態です。できるだけ早く連絡してください。");
        statusMessage = LoadingState.mutableState("連絡先を設定してからSOSを使用してください。");
        isSending = LoadingState.mutableState(Boolean.FALSE);
    }

    /**
     * Root composable: it remembers the editor and dialog flags, registers a result launcher with
     * the host's registry, draws the themed scaffold, and shows a confirmation dialog while
     * showDialog is true.
     */
    public final void SosScreen(ComposerState composer, int changed) {
        composer.startRestartGroup(-480432206);
        // Adds 4 when this activity instance differs from the last composition and 2 when it is
        // the same; (dirty & 3) == 2 therefore means nothing relevant changed and the body may be
        // skipped.
        int dirty = changed | (composer.changedInstance(this) ? 4 : 2);
        if (composer.shouldExecute(dirty & 1, (dirty & 3) != 2)) {
            // Remembered slots are read back in call order without keys, so the order of the
            // rememberedValue calls below must not change between compositions.
            Object showEditorSlot = composer.rememberedValue();
            TaggedValue empty = ComposerSlots.EMPTY;
            if (showEditorSlot == empty) {
                // The editor starts open only when no contacts were loaded, so a first run goes
                // straight to contact setup.
                showEditorSlot = LoadingState.mutableState(((List) contacts.getValue()).isEmpty());
                composer.updateRememberedValue(showEditorSlot);
            }
            ChannelParam showEditor = (ChannelParam) showEditorSlot;
            Object showDialogSlot = composer.rememberedValue();
            if (showDialogSlot == empty) {
                showDialogSlot = LoadingState.mutableState(Boolean.FALSE);
                composer.updateRememberedValue(showDialogSlot);
            }
            ChannelParam showDialog = (ChannelParam) showDialogSlot;
            TaggedValue contract = new TaggedValue(5);
            boolean activityChanged = composer.changedInstance(this);
            Object callbackSlot = composer.rememberedValue();
            // The result callback is rebuilt when the activity instance changes, so it always
            // refers to the current activity.
            if (activityChanged || callbackSlot == empty) {
                callbackSlot = new PermissionCallback(11, this);
                composer.updateRememberedValue(callbackSlot);
            }
            Callback1 onResult = (Callback1) callbackSlot;
            LoadingState.rememberUpdated(contract, composer);
            // Holding the callback in an updated state lets the registration below call the newest
            // callback without registering again.
            ChannelParam currentOnResult = LoadingState.rememberUpdated(onResult, composer);
            Object[] inputs = new Object[0];
            Object keyFactorySlot = composer.rememberedValue();
            if (keyFactorySlot == empty) {
                keyFactorySlot = new SaveableKeyFactory(1);
                composer.updateRememberedValue(keyFactorySlot);
            }
            // The registry key is produced once by SaveableKeyFactory and kept through
            // rememberSaveable, so the same key is used across recompositions.
            String key = (String) SaveableState.rememberSaveable(inputs, (Action) keyFactorySlot, composer);
            ResultRegistryOwner owner = (ResultRegistryOwner) composer.consume(ResultRegistryLocal.LOCAL_OWNER);
            // When no owner is provided through the local, the code looks for one in the context
            // chain; the two replace groups use different keys so the composition structure
            // differs per branch.
            if (owner == null) {
                composer.startReplaceGroup(1213380307);
                Context context = (Context) composer.consume(AndroidLocals.LOCAL_CONTEXT);
                // Walk the wrapped contexts until a registry owner is found
                while (true) {
                    // Example: a ContextWrapper that is not an owner is unwrapped to its base
                    // context, and the loop runs again; a wrapper that is an owner is used; any
                    // context that is not a wrapper ends the search with null.
                    if (context instanceof ContextWrapper) {
                        if (!(context instanceof ResultRegistryOwner)) {
                            context = ((ContextWrapper) context).getBaseContext();
                            continue;
                        }
                    } else {
                        context = null;
                    }
                    owner = (ResultRegistryOwner) context;
                    break;
                }
            } else {
                composer.startReplaceGroup(1213379439);
            }
            composer.endGroup(false);
            // Without an owner, a launcher cannot be registered, so the error is reported and the
            // rest of the screen is not composed.
            if (owner == null) {
                ErrorLogger.reportError("No ActivityResultRegistryOwner was provided via LocalActivityResultRegistryOwner");
                return;
            }
            // The registry field is reached through HostActivity, so the owner found above must be
            // a HostActivity for this cast to succeed.
            ResultRegistry registry = ((HostActivity) owner).resultRegistry;
            Object launcherRefSlot = composer.rememberedValue();
            if (launcherRefSlot == empty) {
                launcherRefSlot = new LauncherRef();
                composer.updateRememberedValue(launcherRefSlot);
            }
            LauncherRef launcherRef = (LauncherRef) launcherRefSlot;
            Object launcherSlot = composer.rememberedValue();
            if (launcherSlot == empty) {
                launcherSlot = new ManagedLauncher(launcherRef);
                composer.updateRememberedValue(launcherSlot);
            }
            ManagedLauncher launcher = (ManagedLauncher) launcherSlot;
            // The registration effect is rebuilt when the ref, registry, key, contract or callback
            // state differ from the last composition, and otherwise the remembered one is reused.
            boolean registrationChanged = composer.changedInstance(launcherRef) | composer.changedInstance(registry)
                    | composer.changed(key) | composer.changedInstance(contract) | composer.changed(currentOnResult);
            Object registrationSlot = composer.rememberedValue();
            if (registrationChanged || registrationSlot == empty) {
                RegisterLauncherEffect registration = new RegisterLauncherEffect(launcherRef, registry, key, contract,
                        currentOnResult, 0);
                composer.updateRememberedValue(registration);
                registrationSlot = registration;
            }
            Callback1 register = (Callback1) registrationSlot;
            // The disposable handle depends only on registry, key and contract, so a new callback
            // alone does not dispose and re-create the registration.
            boolean effectChanged = composer.changed(registry) | composer.changed(key) | composer.changed(contract);
            Object effectSlot = composer.rememberedValue();
            if (effectChanged || effectSlot == empty) {
                effectSlot = new DisposableEffectHandle(register);
                composer.updateRememberedValue(effectSlot);
            }
            DisposableEffectHandle effect = (DisposableEffectHandle) effectSlot;
            // Applies a custom palette and places ScaffoldContent inside it; the scaffold receives
            // the activity and both remembered flags, so it can open the editor or the dialog.
            ThemeWrapper.theme(PaletteFactory.palette(MaterialWidgets.color(4291176488L),
                    MaterialWidgets.color(4287503131L), MaterialWidgets.color(4294965495L), ColorConstants.SCHEME_BASE,
                    -40994), null, null,
                    ComposeSupport.composableLambda(474795398, new ScaffoldContent(this, showEditor, showDialog, 0),
                            composer),
                    composer, 3072);
            // The dialog is composed only while showDialog is true; its dismiss action and dismiss
            // button get the same flag so that either one can close it, and confirm also gets the
            // launcher.
            if ((Boolean) showDialog.getValue()) {
                composer.startReplaceGroup(-2133811603);
                Object dismissSlot = composer.rememberedValue();
                if (dismissSlot == empty) {
                    dismissSlot = new DismissRequest(showDialog, 7);
                    composer.updateRememberedValue(dismissSlot);
                }
                MaterialWidgets.alertDialog((Action) dismissSlot,
                        ComposeSupport.composableLambda(257102085,
                                new ConfirmButtonContent(this, launcher, showDialog), composer),
                        null,
                        ComposeSupport.composableLambda(-1716063293, new DismissButtonContent(9, showDialog),
                                composer),
                        FlowCompat.DIALOG_ICON,
                        ComposeSupport.composableLambda(-380844064, new ActivityContent(this, 2, (byte) 0), composer),
                        null, 0L, 0L, 0L, 0L, null, composer, 1772598);
            } else {
                composer.startReplaceGroup(-1727232208);
            }
            composer.endGroup(false);
        } else {
            composer.skipToGroupEnd();
        }
        // The restart block lets the runtime re-run SosScreen alone with the original changed bits
        // when state it read is invalidated.
        RestartScope restartScope = composer.endRestartGroup();
        if (restartScope != null) {
            restartScope.block = new ActivityContent(this, changed);
        }
    }

    /**
     * Editor for five contact rows plus the SOS text. It copies the given contacts and message
     * into local state, and it hands them to onSave only through SaveContactsAction, so typing
     * does not change the activity's state until Save is pressed.
     */
    public final void ContactEditor(List existing, String message, Callback2 onSave, Action onBack,
            ComposerState composer, int changed) {
        composer.startRestartGroup(-2103462663);
        // Each argument contributes its own bit pair: existing to 4/2, message to 32/16 and onSave
        // to 256/128; onBack has no bits, so a new onBack alone does not force recomposition.
        int dirty = changed | (composer.changedInstance(existing) ? 4 : 2) | (composer.changed(message) ? 32 : 16)
                | (composer.changedInstance(onSave) ? 256 : 128);
        if (composer.shouldExecute(dirty & 1, (dirty & 0x493) != 1170)) {
            boolean existingChanged = composer.changed(existing);
            Object rowsSlot = composer.rememberedValue();
            TaggedValue empty = ComposerSlots.EMPTY;
            // The rows are rebuilt whenever a different existing list arrives, which discards
            // unsaved edits in that case.
            if (existingChanged || rowsSlot == empty) {
                ArrayList rows = new ArrayList<>(5);
                for (int index = 0; index < 5; index++) {
                    // Always exactly five rows: for example, with two existing contacts, rows 0
                    // and 1 copy them and rows 2 to 4 become blank Contact("", "") entries to fill
                    // in.
                    Contact contact = (Contact) (index >= 0 && index < existing.size() ? existing.get(index) : null);
                    if (contact == null) {
                        contact = new Contact("", "");
                    }
                    rows.add(contact);
                }
                rowsSlot = LoadingState.mutableState(rows);
                composer.updateRememberedValue(rowsSlot);
            }
            ChannelParam editedContacts = (ChannelParam) rowsSlot;
            Object savedSlot = composer.rememberedValue();
            if (savedSlot == empty) {
                savedSlot = LoadingState.mutableState(Boolean.FALSE);
                composer.updateRememberedValue(savedSlot);
            }
            ChannelParam saved = (ChannelParam) savedSlot;
            // Uses the message bits set in dirty, so the local copy of the text is reset only when
            // the caller passes a different message.
            boolean messageChanged = (dirty & 0x70) == 32;
            Object messageSlot = composer.rememberedValue();
            if (messageChanged || messageSlot == empty) {
                messageSlot = LoadingState.mutableState(message);
                composer.updateRememberedValue(messageSlot);
            }
            ChannelParam editedMessage = (ChannelParam) messageSlot;
            ModifierChain modifier = PaddingModifiers.padding(
                    DelayUtil.verticalScroll(SizeModifiers.FILL_MAX_SIZE, DelayUtil.rememberScrollState(composer)),
                    20.0F);
            ColumnMeasurePolicy columnPolicy = ColumnPolicies.columnPolicy(HandleLayout.START, composer, 0);
            int keyHash = Long.hashCode(composer.compoundKeyHash);
            LocalValues locals = composer.currentLocalMap();
            ModifierChain materialized = ModifierMaterializer.materialize(composer, modifier);
            NodeFactory factory = NodeSetters.CONSTRUCTOR;
            // The node is created on first insertion and reused afterwards; the setters then
            // update the measure policy, locals, key hash and modifier, in that order.
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(factory);
            } else {
                composer.useNode();
            }
            ComposeHelpers.updateNode(NodeSetters.SET_MEASURE_POLICY, composer, columnPolicy);
            ComposeHelpers.updateNode(NodeSetters.SET_LOCALS, composer, locals);
            ComposeHelpers.setKeyHash(composer, keyHash, NodeSetters.SET_KEY_HASH);
            ComposeHelpers.applyNode(composer, NodeSetters.APPLY);
            ComposeHelpers.updateNode(NodeSetters.SET_MODIFIER, composer, materialized);
            TextComposables.text("連絡先設定", null, 0L, LoadingState.spSize(28), FontWeights.BOLD, 0L, null, 0L, 0,
                    false, 0, 0, null, composer, 1597446, 262062);
            TextComposables.text("SMSを送る家族や身近な人を最大5人まで登録します。情報は端末内だけに保存されます。",
                    null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 262142);
            EmptyModifier base = EmptyModifier.INSTANCE;
            ComposeHelpers.spacer(composer, SizeModifiers.height(base, 18.0F));
            String value = (String) editedMessage.getValue();
            FillModifier fillWidth = SizeModifiers.FILL_MAX_WIDTH;
            boolean editedMessageChanged = composer.changed(editedMessage);
            Object setterSlot = composer.rememberedValue();
            if (editedMessageChanged || setterSlot == empty) {
                setterSlot = new StateSetter(editedMessage, 2);
                composer.updateRememberedValue(setterSlot);
            }
            // Edits go into the local editedMessage state through StateSetter; the setter is
            // rebuilt if that state object changes.
            TextFields.outlinedTextField(value, (Callback1) setterSlot, fillWidth, false, null, FlowCompat.MESSAGE_LABEL,
                    FlowCompat.MESSAGE_PLACEHOLDER, null, null, null, false, 8, 4, null, null, composer, 1573248,
                    905970048, 7598008);
            ComposeHelpers.spacer(composer, SizeModifiers.height(base, 12.0F));
            composer.startReplaceGroup(196753786);
            // Each row gets a card whose content receives its index, the contact and the shared
            // list state, so a row edit replaces its entry in editedContacts.
            Iterator iterator = ((List) editedContacts.getValue()).iterator();
            int index = 0;
            while (iterator.hasNext()) {
                Object next = iterator.next();
                int nextIndex = index + 1;
                // The counter could only turn negative by wrapping past Integer.MAX_VALUE, which
                // the loop treats as an overflow error.
                if (index < 0) {
                    CoroutineUtil.throwIndexOverflow();
                    throw null;
                }
                Contact contact = (Contact) next;
                MaterialWidgets.card(PaddingModifiers.paddingSymmetric(SizeModifiers.FILL_MAX_WIDTH, 0.0F, 6.0F, 1),
                        null, null, null,
                        ComposeSupport.composableLambda(598681956, new ContactRowContent(index, contact, editedContacts),
                                composer),
                        composer, 196614);
                index = nextIndex;
            }
            composer.endGroup(false);
            ComposeHelpers.spacer(composer, SizeModifiers.height(base, 14.0F));
            // The save action is rebuilt when either local state or onSave changes (bits 0x380
            // equal to 256 come from the onSave check), so it never calls a stale callback.
            boolean saveChanged = composer.changed(editedContacts) | composer.changed(editedMessage)
                    | (dirty & 0x380) == 256;
            Object saveSlot = composer.rememberedValue();
            ChannelParam savedState;
            if (!saveChanged && saveSlot != empty) {
                savedState = saved;
            } else {
                saveSlot = new SaveContactsAction(onSave, editedContacts, editedMessage, savedState = saved);
                composer.updateRememberedValue(saveSlot);
            }
            Action onSaveClick = (Action) saveSlot;
            FillModifier buttonWidth = SizeModifiers.FILL_MAX_WIDTH;
            ComposeSupport.button(onSaveClick, buttonWidth, false, null, null, null, null,
                    FlowCompat.SAVE_BUTTON_CONTENT, composer, 805306416, 508);
            // A confirmation line appears under the Save button while the saved flag is true; both
            // branches open a replace group so the end call below stays balanced.
            if ((Boolean) savedState.getValue()) {
                composer.startReplaceGroup(1805303319);
                long savedColor = MaterialWidgets.color(4281236786L);
                HorizontalAlign align = HandleLayout.CENTER_HORIZONTALLY;
                TextComposables.text("保存しました", new AlignModifier(align), savedColor, 0L, null, 0L, null, 0L, 0,
                        false, 0, 0, null, composer, 390, 262136);
            } else {
                composer.startReplaceGroup(1798114419);
            }
            composer.endGroup(false);
            ComposeSupport.secondaryButton(onBack, buttonWidth, false, null, null, null,
                    FlowCompat.BACK_BUTTON_CONTENT, composer, 805306422, 508);
            ComposeHelpers.spacer(composer, SizeModifiers.height(base, 30.0F));
            // Closes the column node that was opened before the title texts.
            composer.endGroup(true);
        } else {
            composer.skipToGroupEnd();
        }
        RestartScope restartScope = composer.endRestartGroup();
        if (restartScope != null) {
            restartScope.block = new ContactEditorRestart(this, existing, message, onSave, onBack, changed, 1);
        }
    }

    /**
     * Main SOS view: a title row with an edit button, a large round SOS button, the current status
     * message, and a fixed notice. Weighted spacers split the free height around the button.
     */
    public final void SosHeaderSection(String message, boolean sending, Action onEditRequest, Action onSendRequest,
            ComposerState composer, int changed) {
        composer.startRestartGroup(-342864657);
        // The message adds 4/2, sending adds 32/16 and the activity instance adds 16384/8192; the
        // skip test in the next line compares the masked bits against the all-unchanged pattern.
        int dirty = changed | (composer.changed(message) ? 4 : 2) | (composer.changedBoolean(sending) ? 32 : 16)
                | (composer.changedInstance(this) ? 16384 : 8192);
        if (composer.shouldExecute(dirty & 1, (dirty & 0x2493) != 9362)) {
            ModifierChain modifier = PaddingModifiers.padding(SizeModifiers.FILL_MAX_SIZE, 24.0F);
            ColumnMeasurePolicy columnPolicy = ColumnPolicies.columnPolicy(HandleLayout.CENTER_HORIZONTALLY, composer,
                    48);
            int keyHash = Long.hashCode(composer.compoundKeyHash);
            LocalValues locals = composer.currentLocalMap();
            ModifierChain materialized = ModifierMaterializer.materialize(composer, modifier);
            NodeFactory factory = NodeSetters.CONSTRUCTOR;
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(factory);
            } else {
                composer.useNode();
            }
            NodeSetter setMeasurePolicy = NodeSetters.SET_MEASURE_POLICY;
            ComposeHelpers.updateNode(setMeasurePolicy, composer, columnPolicy);
            NodeSetter setLocals = NodeSetters.SET_LOCALS;
            ComposeHelpers.updateNode(setLocals, composer, locals);
            Integer boxedKeyHash = keyHash;
            NodeSetter setKeyHash = NodeSetters.SET_KEY_HASH;
            ComposeHelpers.setKeyHash(composer, boxedKeyHash, setKeyHash);
            NoOpAction apply = NodeSetters.APPLY;
            ComposeHelpers.applyNode(composer, apply);
            NodeSetter setModifier = NodeSetters.SET_MODIFIER;
            ComposeHelpers.updateNode(setModifier, composer, materialized);
            FillModifier fillWidth = SizeModifiers.FILL_MAX_WIDTH;
            // A full-width row centres the title column and the edit button vertically; the title
            // column takes the remaining width through weight 1.
            RowMeasurePolicy rowPolicy = RowPolicies.rowPolicy(CoroutineUtil.START_ARRANGEMENT,
                    HandleLayout.CENTER_VERTICALLY, composer, 54);
            int rowKeyHash = Long.hashCode(composer.compoundKeyHash);
            LocalValues rowLocals = composer.currentLocalMap();
            ModifierChain rowModifier = ModifierMaterializer.materialize(composer, fillWidth);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(factory);
            } else {
                composer.useNode();
            }
            ComposeHelpers.updateNode(setMeasurePolicy, composer, rowPolicy);
            ComposeHelpers.updateNode(setLocals, composer, rowLocals);
            ComposeHelpers.setKeyHash(composer, rowKeyHash, setKeyHash);
            ComposeHelpers.applyNode(composer, apply);
            ComposeHelpers.updateNode(setModifier, composer, rowModifier);
            WeightModifier titleWeight = new WeightModifier(1.0F, true);
            ColumnMeasurePolicy titlePolicy = ColumnPolicies.columnPolicy(HandleLayout.START, composer, 0);
            int titleKeyHash = Long.hashCode(composer.compoundKeyHash);
            LocalValues titleLocals = composer.currentLocalMap();
            ModifierChain titleModifier = ModifierMaterializer.materialize(composer, titleWeight);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(factory);
            } else {
                composer.useNode();
            }
            ComposeHelpers.updateNode(setMeasurePolicy, composer, titlePolicy);
            ComposeHelpers.updateNode(setLocals, composer, titleLocals);
            ComposeHelpers.setKeyHash(composer, titleKeyHash, setKeyHash);
            ComposeHelpers.applyNode(composer, apply);
            ComposeHelpers.updateNode(setModifier, composer, titleModifier);
            long titleSize = LoadingState.spSize(28);
            FontWeights bold = FontWeights.BOLD;
            TextComposables.text("家族へSOS", null, MaterialWidgets.color(4287503131L), titleSize, bold, 0L, null, 0L,
                    0, false, 0, 0, null, composer, 1597830, 262058);
            TextComposables.text("現在地を添えて最大5人へSMS", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null,
                    composer, 6, 262142);
            // The first end closes the title column, and the one after the edit button closes the
            // row; the outer column stays open until the end of the branch.
            composer.endGroup(true);
            // Editing is disabled while a send is in progress, so contacts cannot change in the
            // middle of a send.
            ComposeSupport.secondaryButton(onEditRequest, null, !sending, null, null, null,
                    FlowCompat.EDIT_BUTTON_CONTENT, composer, 805306374, 506);
            composer.endGroup(true);
            ComposeHelpers.spacer(composer, new WeightModifier(1.0F, true));
            // The SOS button is enabled only while idle and with at least one phone number set
            boolean canSend;
            decided: {
                noPhone: {
                    // Trace: blank phones are skipped; with phones "" then a number, the first
                    // keeps the loop going and the second exits it with canSend true. An empty
                    // list, or a list that only has blank phones, leaves canSend false.
                    if (!sending) {
                        List value = (List) contacts.getValue();
                        if (value == null || !value.isEmpty()) {
                            Iterator iterator = value.iterator();
                            do {
                                if (!iterator.hasNext()) {
                                    break noPhone;
                                }
                            } while (StringUtil.isBlank(((Contact) iterator.next()).phone));
                            canSend = true;
                            break decided;
                        }
                    }
                }
                canSend = false;
            }
            RoundedShape shape = ShapeFactory.roundedPercent(100.0F);
            ButtonShape defaultShape = ButtonStyles.SHAPE;
            long buttonColor = MaterialWidgets.color(4291176488L);
            long contentColor = ColorConstants.BUTTON_CONTENT;
            ButtonColorSet defaults = ButtonStyles.defaultColors(
                    (ColorPalette) composer.consume(PaletteFactory.LOCAL_PALETTE));
            // The container color comes from buttonColor and the content color from contentColor;
            // each falls back to the palette's default when its source equals 16L. The disabled
            // slots take the palette's defaults, so a disabled label stays readable.
            long containerColor = buttonColor == 16L ? defaults.containerColor : buttonColor;
            long resolvedContentColor = contentColor != 16L ? contentColor : defaults.contentColor;
            long disabledContainerColor = defaults.disabledContainerColor;
            long disabledContentColor = defaults.disabledContentColor;
            ButtonColorSet colors = new ButtonColorSet(containerColor, resolvedContentColor, disabledContainerColor,
                    disabledContentColor);
            // The SOS button has a fixed height of 230 and a 100-percent rounded shape;
            // SosButtonContent receives sending, so its label can reflect the in-progress state.
            ComposeSupport.button(onSendRequest, SizeModifiers.fixedHeight(230.0F), canSend, shape, colors, null, null,
                    ComposeSupport.composableLambda(376524757, new SosButtonContent(sending), composer), composer,
                    805306422, 480);
            ComposeHelpers.spacer(composer, SizeModifiers.height(EmptyModifier.INSTANCE, 30.0F));
            // The message's own change bits (dirty & 0xe) are forwarded so the text composable can
            // skip when the message is unchanged.
            TextComposables.text(message, null, 0L, 0L, null, 0L, new TextAlignValue(3), 0L, 0, false, 0, 0, null,
                    composer, dirty & 0xe, 261118);
            ComposeHelpers.spacer(composer, new WeightModifier(1.0F, true));
            long noticeSize = LoadingState.spSize(13);
            TextComposables.text("緊急通報を代行するアプリではありません。\n必要な場合は110・119へ直接連絡してください。",
                    null, MaterialWidgets.color(4285355604L), noticeSize, null, 0L, new TextAlignValue(3), 0L, 0,
                    false, 0, 0, null, composer, 24966, 261098);
            composer.endGroup(true);
        } else {
            composer.skipToGroupEnd();
        }
        RestartScope restartScope = composer.endRestartGroup();
        if (restartScope != null) {
            restartScope.block = new SosHeaderRestart(this, message, sending, onEditRequest, onSendRequest, changed);
        }
    }

    /**
     * Starts a send only when idle, outside the 30-second window and with at least one distinct
     * non-blank number; it then sets isSending and launches CoroutineBody with the numbers on the
     * lifecycle scope.
     */
    public final void sendSos() {
        long now = System.currentTimeMillis();
        MutableValue sending = isSending;
        if ((Boolean) sending.getValue()) {
            return;
        }
        // Example: with lastSendTime 1,000,000 and now 1,020,000, the difference of 20,000 is
        // below 30,000, so the user is told to wait and nothing is sent.
        if (now - lastSendTime < 30000L) {
            showStatus("重複送信を防ぐため、30秒待ってから再度お試しください。");
            return;
        }
        // The numbers are taken from the contacts state at call time, not from the editor's
        // unsaved rows.
        Iterable currentContacts = (List) contacts.getValue();
        int capacity = IterableUtil.sizeOrDefault(currentContacts);
        ArrayList phones = new ArrayList<>(capacity);
        for (Contact contact : (Iterable<Contact>) currentContacts) {
            phones.add(contact.phone);
        }
        ArrayList nonBlankPhones = new ArrayList<>();
        int size = phones.size();
        int index = 0;
        while (index < size) {
            Object phone = phones.get(index);
            index++;
            if (!StringUtil.isBlank((String) phone)) {
                nonBlankPhones.add(phone);
            }
        }
        // A LinkedHashSet removes duplicates and keeps first-seen order: phones "111", " ", "111",
        // "222" become "111", "111", "222" after the blank filter and then "111", "222".
        List phoneNumbers = ListUtil.toList(ListUtil.toMutableList(new LinkedHashSet<>(nonBlankPhones)));
        if (phoneNumbers.isEmpty()) {
            showStatus("連絡先を設定してください。");
            return;
        }
        // The flag is set before the coroutine is launched, so a second tap that arrives meanwhile
        // returns at the first guard.
        sending.setValue(Boolean.TRUE);
        showStatus("現在地を確認しています…");
        ActivityLifecycle activityLifecycle = lifecycle;
        ScopeHolder scopeHolder = activityLifecycle.scopeHolder;
        LifecycleScope scope;
        // Reuse the lifecycle's coroutine scope, creating and registering it once if absent
        found: while (true) {
            // The scope reference is shared by the lifecycle; when it is already set, the existing
            // scope is used and nothing new is created.
            scope = (LifecycleScope) scopeHolder.scopeRef.get();
            if (scope != null) {
                break;
            }
            ParentJob job = new ParentJob(null);
            ContextHolder context = Coroutines.combine(job, MainDispatchers.main.immediate);
            scope = new LifecycleScope(activityLifecycle, context);
            AtomicReference scopeRef = scopeHolder.scopeRef;
            do {
                // Only the thread whose compare-and-set installs the new scope launches its
                // registration block; if another thread installed one first, the outer loop reads
                // and uses that one instead.
                if (scopeRef.compareAndSet(null, scope)) {
                    Coroutines.launch(scope, MainDispatchers.main.immediate, new ScopeRegisterBlock(scope, null, 1), 2);
                    break found;
                }
            } while (scopeRef.get() == null);
        }
        // The send runs as a coroutine in the scope found above, with the deduplicated numbers
        // captured at launch.
        Coroutines.launch(scope, null, new CoroutineBody(this, phoneNumbers, null, 12), 3);
    }

    /**
     * Writing the state lets any composable that reads statusMessage show the new text.
     */
    public final void showStatus(String text) {
        statusMessage.setValue(text);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slots 0 to 4 map to preference keys phone_0..phone_4 and name_0..name_4, which gives at
        // most five contacts.
        IntSpan slots = RangeUtil.until(0, 5);
        ArrayList loaded = new ArrayList<>();
        Iterator iterator = slots.iterator();
        LazyValue prefsHolder;
        String fallback;
        // fallback is reset to an empty string at the start of every pass, including the final
        // pass that breaks, so it is empty when the loop ends.
        while (true) {
            IntSpanIterator slotIterator = (IntSpanIterator) iterator;
            boolean hasNext = slotIterator.hasNextValue;
            prefsHolder = this.prefs;
            Contact contact = null;
            fallback = "";
            if (!hasNext) {
                break;
            }
            int slot = slotIterator.nextInt();
            String phone = ((SharedPreferences) prefsHolder.getValue()).getString("phone_" + slot, "");
            // A missing key yields the default, and a null result is also treated as an empty
            // phone.
            if (phone == null) {
                phone = "";
            }
            if (!StringUtil.isBlank(phone)) {
                String name;
                // Only slots with a non-blank phone make a contact, and a missing name becomes
                // empty; the list is compacted, so if only phone_1 is set it becomes the first
                // entry.
                contact = new Contact(fallback = (name = ((SharedPreferences) prefsHolder.getValue()).getString(
                        "name_" + slot, "")) != null ? name : fallback, phone);
            }
            if (contact != null) {
                loaded.add(contact);
            }
        }
        MutableValue contacts = this.contacts;
        contacts.setValue(loaded);
        // The stored SOS text falls back to the built-in default when the key is missing.
        SharedPreferences preferences = (SharedPreferences) prefsHolder.getValue();
        String defaultMessage = "【家族へSOS】異常事態です。できるだけ早く連絡してください。";
        String storedMessage = preferences.getString("sos_message",
                "【家族へSOS】異常事態です。できるだけ早く連絡してください。");
        if (storedMessage != null) {
            fallback = storedMessage;
        }
        // A stored text that is blank, for example only spaces, is replaced by the built-in
        // default, so an empty SOS is never sent.
        String message = !StringUtil.isBlank(fallback) ? fallback : defaultMessage;
        sosMessage.setValue(message);
        // The ready status is set only when contacts were loaded; otherwise the constructor's
        // setup prompt remains.
        if (!((List) contacts.getValue()).isEmpty()) {
            showStatus("SOSを送信できます。");
        }
        ActivityContent content = new ActivityContent(this, 1, (byte) 0);
        ComposableLambda root = new ComposableLambda(1125055073, content, true);
        // An existing host view under the content root is reused, so setting content a second time
        // does not add a second view.
        View childAt = ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        ComposeHostView existingView;
        if (childAt instanceof ComposeHostView) {
            existingView = (ComposeHostView) childAt;
        } else {
            existingView = null;
        }
        // When the view is reused, the view-tree owner tags were set up when it was first added,
        // so the method returns early.
        if (existingView != null) {
            existingView.setParentCompositionContext(null);
            existingView.setContent(root);
            return;
        }
        ComposeHostView hostView = new ComposeHostView(this);
        hostView.setParentCompositionContext(null);
        hostView.setContent(root);
        View decorView = getWindow().getDecorView();
        // The lifecycle, view-model-store and saved-state owners are attached to the decor view
        // only when none is found, so owners set by other code are kept.
        if (ComposeHelpers.findLifecycleOwner(decorView) == null) {
            decorView.setTag(R.id.view_tree_lifecycle_owner, this);
        }
        if (ViewModelStoreTree.findOwner(decorView) == null) {
            decorView.setTag(R.id.view_tree_view_model_store_owner, this);
        }
        if (SavedStateTree.findOwner(decorView) == null) {
            decorView.setTag(R.id.view_tree_saved_state_registry_owner, this);
        }
        // The host view is attached last, after its content and the decor view's owner tags are in
        // place.
        setContentView(hostView, ContentLayout.DEFAULT_PARAMS);
    }
}
