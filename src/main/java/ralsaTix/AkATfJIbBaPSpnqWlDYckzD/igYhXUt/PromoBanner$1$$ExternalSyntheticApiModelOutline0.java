/*
 * Declares an empty final class with no fields or methods.
 */
package ralsaTix.AkATfJIbBaPSpnqWlDYckzD.igYhXUt;

public final class PromoBanner$1$$ExternalSyntheticApiModelOutline0 {
}
