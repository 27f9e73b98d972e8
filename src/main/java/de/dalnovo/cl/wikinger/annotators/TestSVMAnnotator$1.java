package de.dalnovo.cl.wikinger.annotators;

/**
 * Empty class, present alongside TestSVMAnnotator in the same package.
 */
class TestSVMAnnotator$1 {}
