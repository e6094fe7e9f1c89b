package app.style;

import java.util.ArrayList;
import java.util.Set;

/**
 * A {@link BaseStyle} which may inherit properties from ancestors.
 */
public class InheritedStyle extends BaseStyle {

    public static final StyleProperty PRIMARY_PROPERTY = StyleProperty.PRIMARY;

    public static final StyleProperty SECONDARY_PROPERTY = StyleProperty.SECONDARY;

    public static final StyleProperty SCOPE_PROPERTY = StyleProperty.SCOPE;

    public static final StyleProperty NAME_PROPERTY = StyleProperty.NAME;

    /**
     * Same constant as PRIMARY_PROPERTY.
     */
    public static final StyleProperty DEFAULT_PROPERTY = StyleProperty.PRIMARY;

    public static final StyleProperty PATH_PROPERTY = StyleProperty.PATH;

    /**
     * Style properties whose contents are merged into {@link StyleProperty#MERGED_SCOPES}.
     */
    static StyleProperty[] mergedProperties = {
            StyleProperty.ATTRIBUTES,
            StyleProperty.BINDINGS,
            StyleProperty.HANDLERS,
            StyleProperty.OPTIONS
    };

    protected InheritedStyle parent;

    protected ArrayList children;

    /**
     * Constructs a new <code>InheritedStyle</code>.
     *
     * @param styleContext the <code>StyleContext</code> of this style
     */
    protected InheritedStyle(StyleContext styleContext) {
        super(styleContext, null);

        // Styles built here always start inheriting and unsealed; copyStyle overwrites both flags
        // from its source.
        inherits = true;
        sealed = false;
    }

    /**
     * Gets the parent style.
     *
     * @return the parent
     */
    public final InheritedStyle getParent() {
        return parent;
    }

    /**
     * Gets the children of this style.
     *
     * @return the children
     */
    final ArrayList getChildren() {
        return children;
    }

    /**
     * Merges the contents of the property maps of all style properties
     * found in {@link #mergedProperties} from {@code source} into the
     * corresponding style properties in {@code target}.
     */
    static final void mergeProperties(
            PropertyMap target,
            PropertyMap source) {
        StyleProperty styleProperty;
        PropertyMap sourceProperties;
        PropertyMap targetProperties;

        for (int i = 0; i < mergedProperties.length; i++) {
            styleProperty = mergedProperties[i];
            // Properties absent from the source are skipped and leave the target untouched.
            if ((sourceProperties = (PropertyMap)
                    source.get(styleProperty)) != null) {
                // A missing target map is created here so a property present only in the source
                // still ends up in the target.
                if ((targetProperties = (PropertyMap)
                        target.get(styleProperty)) == null) {
                    targetProperties = new PropertyMap();
                }

                targetProperties.merge(sourceProperties);
                // Stored back even when the map already existed, so a new map is always
                // registered.
                target.putProperty(styleProperty, targetProperties);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    final void applyInheritance() {
        // Marked resolved first, before the parent, child and scope properties are written.
        resolved = true;

        // The parent properties
        if (parent != null) {
            setProperty(
                    StyleProperty.PARENT,
                    parent.asPropertyValue());
        }

        if (children != null) {
            PropertyList childProperties;
            InheritedStyle childStyle;
            int max = children.size();

            childProperties = new PropertyList();

            // Child values keep the order of the children list.
            for (int i = 0; i < max; i++) {
                childStyle = (InheritedStyle) children.get(i);
                childProperties.addValue(childStyle.asPropertyValue());
            } // end for i

            setProperty(
                    StyleProperty.CHILDREN,
                    childProperties);
        }

        // With no scopes, MERGED_SCOPES is left unset rather than set to an empty map.
        if (scopes == null) {
            return;
        }
        // Check each StyleScope in scopes for style properties whose contents
        // are to be merged in order to construct MERGED_SCOPES.
        PropertyMap mergedProperties = new PropertyMap();
        Set styleScopeSet = this.scopes.keySet();

        // Scopes are merged in key-set order, so when several scopes hold the same property, the
        // merge order follows that iteration.
        for (Object styleScope : styleScopeSet) {
            mergeProperties(
                    mergedProperties,
                    (PropertyMap) ((StyleScope) styleScope).getProperties());
        }

        setProperty(
                StyleProperty.MERGED_SCOPES,
                mergedProperties);
    }

    /**
     * Copies a {@link BaseStyle}.
     *
     * @param sourceStyle the <code>BaseStyle</code> to copy
     *
     * @return a <code>BaseStyle</code> that duplicates the given style
     */
    public static final BaseStyle copyStyle(BaseStyle sourceStyle) {
        BaseStyle targetStyle;

        // An InheritedStyle copy shares the source's parent and children list rather than copying
        // them, so changes to that list show up in both styles.
        if (sourceStyle.isInherited()) {
            targetStyle = new InheritedStyle(
                    sourceStyle.context);
            ((InheritedStyle) targetStyle).parent =
                    ((InheritedStyle) sourceStyle).parent;
            ((InheritedStyle) targetStyle).children =
                    ((InheritedStyle) sourceStyle).children;
        }
        else {
            targetStyle = new BaseStyle(
                    sourceStyle.context,
                    null);
        }

        // Make targetStyle into a duplicate of sourceStyle.
        targetStyle.merge(
                sourceStyle);
        // Set after merge so the copy keeps the source's flags whatever the constructor set.
        targetStyle.inherits = sourceStyle.inherits;
        targetStyle.sealed = sourceStyle.sealed;
        // The scopes map is shared, not copied, so later edits to either style's scopes affect the
        // other.
        targetStyle.scopes = sourceStyle.scopes;

        return targetStyle;
    }
}
