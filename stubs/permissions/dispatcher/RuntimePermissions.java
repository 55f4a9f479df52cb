// Stand-in for PermissionsDispatcher 2.x's @RuntimePermissions (no annotation processor here: the
// generated dispatchers are part of the source).
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface RuntimePermissions {
}
