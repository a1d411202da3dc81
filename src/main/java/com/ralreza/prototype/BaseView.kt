/*
 * Marker type for a view that works with a presenter of type T.
 */
package com.ralreza.prototype

interface BaseView<T>
