/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.galledex.iball.control;

class CommandStub {
}
