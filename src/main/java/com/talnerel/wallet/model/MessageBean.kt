/*
 * Carries one message as text fields: every property is a non-null, mutable String, so times,
 * counts and flags like is_broadcast stay unparsed.
 */
package com.talnerel.wallet.model

/**
 * Generated equals and hashCode use every var, so changing one after storing the object in a
 * hash-based collection breaks lookup.
 */
data class MessageBean constructor(
        var publish_type: String,
        var app_type: String,
        var page_type: String,
        var customer_level: String,
        var partner_level: String,
        var click_number: String,
        var title: String,
        var content: String,
        var create_operator: String,
        var publish_operator: String,
        var optimistic: String,
        var update_time: String,
        var publish_time: String,
        var link_url: String,
        var id: String,
        var click_type: String,
        var create_time: String,
        var end_time: String,
        var message_type: String,
        var optimistic_lastsync: String,
        var link_title: String,
        var update_operator: String,
        var is_broadcast: String,
        var start_time: String,
        var image_path: String,
        var status: String,
        var activ_img_path: String,
        var button_name: String
)
