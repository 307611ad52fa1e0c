/*
 * Holds an order's description and amount, which placeOrder sends as body and total_fee.
 */
package com.lantetia.wheelsurf

data class OrderBean(var desc: String, val amount: String)
