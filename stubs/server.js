// Local stand-in for the driver app's back end and for Google's Places autocomplete/Geocoding,
// for development and tests on this machine only; it is not the real service.
// Run: node stubs/server.js --port 8090 --data stubs/data.json   (all state lives in memory)
'use strict';
const http = require('http'), fs = require('fs'), url = require('url'), crypto = require('crypto');

const arg = (n, d) => { const i = process.argv.indexOf('--' + n); return i > 0 && process.argv[i + 1] ? process.argv[i + 1] : d; };
const port = Number(arg('port', 8090));
const db = JSON.parse(fs.readFileSync(arg('data', 'stubs/data.json'), 'utf8'));
db.expenses = db.expenses || {};
const tokens = {}, devices = {}, files = {};
const ACTIVE = ['OnRoute', 'EnRoute To Passenger', 'Arrived', 'POB', 'Clearing'];
const DONE = ['Completed', 'Cancelled'];
const HIDDEN = ['driverUsername', 'rating', 'ratingComment', 'startedAt'];

const hex = n => crypto.randomBytes(n).toString('hex');
const iso = (t = Date.now()) => new Date(t).toISOString().replace(/\.\d{3}Z$/, 'Z');
const isoFraction = () => new Date().toISOString().replace(/\.\d{3}Z$/, '.0000000Z');
const round2 = x => Math.round(x * 100) / 100;
const num = v => v == null || v === '' || typeof v === 'boolean' ? NaN : Number(v);

function send(res, code, body, type = 'application/json; charset=utf-8') {
    const data = Buffer.isBuffer(body) ? body : JSON.stringify(body);
    res.writeHead(code, { 'Content-Type': type, 'Content-Length': Buffer.byteLength(data) });
    res.end(data);
}
const fail = (res, code, message) => send(res, code, { message });

function miles(lat1, lng1, lat2, lng2) {
    const r = d => d * Math.PI / 180, R = 3958.8;
    const a = Math.sin(r(lat2 - lat1) / 2) ** 2 + Math.cos(r(lat1)) * Math.cos(r(lat2)) * Math.sin(r(lng2 - lng1) / 2) ** 2;
    return 2 * R * Math.asin(Math.sqrt(a));
}

const currentBooking = d => db.bookings.find(x => x.driverUsername === d.username && ACTIVE.includes(x.bookingStatus));

// The driver's status follows the ride: OnJob (Clearing while it clears), then Available again, shift kept
function followRide(d) {
    const b = currentBooking(d);
    if (b) d.driverStatus = b.bookingStatus === 'Clearing' ? 'Clearing' : 'OnJob';
    else if (['OnJob', 'Clearing'].includes(d.driverStatus)) d.driverStatus = 'Available';
}

function mobileState(d) {
    const b = currentBooking(d);
    return {
        driverStatus: d.driverStatus, currentShift: d.currentShift,
        tenantFlagDownConfig: !!db.tenant.flagDownEnabled,
        currentBooking: b ? { id: b.id, bookingStatus: b.bookingStatus } : null
    };
}

// Splits a multipart/form-data body and returns the named part's bytes, or null
function multipartPart(req, body, name) {
    const m = /boundary=(?:"([^"]+)"|([^;]+))/i.exec(req.headers['content-type'] || '');
    if (!m) return null;
    const sep = Buffer.from('\r\n--' + (m[1] || m[2]).trim());
    body = Buffer.concat([Buffer.from('\r\n'), body]);
    for (let pos = body.indexOf(sep), next; pos >= 0; pos = next) {
        if ((next = body.indexOf(sep, pos + sep.length)) < 0) break;
        const part = body.slice(pos + sep.length, next), headEnd = part.indexOf('\r\n\r\n');
        if (headEnd >= 0 && part.slice(0, headEnd).toString().includes(`name="${name}"`)) return part.slice(headEnd + 4);
    }
    return null;
}

function google(res, path, q) { // Google's own JSON shapes
    if (!q.key) return send(res, 403, { status: 'REQUEST_DENIED', error_message: 'You must use an API key to authenticate each request to Google Maps Platform APIs.' });
    if (path === '/google/maps/api/place/autocomplete/json') {
        if (!q.input) return send(res, 200, { status: 'INVALID_REQUEST', predictions: [] });
        const s = String(q.input).toLowerCase();
        const predictions = db.places.filter(p => p.description.toLowerCase().includes(s)).slice(0, 5)
            .map(p => ({ description: p.description, place_id: p.place_id }));
        return send(res, 200, { status: predictions.length ? 'OK' : 'ZERO_RESULTS', predictions });
    }
    if (path === '/google/maps/api/geocode/json') {
        if (!q.place_id) return send(res, 200, { status: 'INVALID_REQUEST', results: [] });
        const p = db.places.find(x => x.place_id === q.place_id);
        if (!p) return send(res, 200, { status: 'ZERO_RESULTS', results: [] });
        return send(res, 200, { status: 'OK', results: [{ formatted_address: p.description, place_id: p.place_id, geometry: { location: { lat: p.lat, lng: p.lng } } }] });
    }
    fail(res, 404, 'Not found');
}

function login(res, b) {
    const user = b.Username, pass = b.Password;
    if (!user || !pass) return send(res, 400, { message: 'Invalid username or password', validationMessage: 'Username and password are required' });
    const d = db.drivers.find(x => x.username.toLowerCase() === String(user).toLowerCase() && x.password === pass);
    if (!d) return send(res, 401, { message: 'Invalid username or password', validationMessage: 'The username or password is incorrect' });
    const accessToken = hex(32), exp = Date.now() + db.tokenLifetimeMinutes * 60000;
    tokens[accessToken] = { username: d.username, exp };
    send(res, 200, { accessToken, expires: iso(exp), name: d.name, driverId: d.username });
}

function api(req, res, path, raw, b, d) {
    const M = req.method, p = path.split('/').slice(2); // ['bookings', id, ...]
    const route = M + ' ' + p.map((s, i) => p[0] === 'bookings' && i === 1 && s !== 'flag-down' ? '{id}' : s).join('/');

    if (route === 'GET mobile/state') return send(res, 200, mobileState(d));
    if (route === 'PUT driver/status') {
        const s = b.Status;
        if (!['Available', 'Offline', 'OnBreak'].includes(s)) return fail(res, 400, 'Invalid status: ' + s);
        if (s === 'Offline') d.currentShift = null;
        else if (!d.currentShift) d.currentShift = { shiftStart: isoFraction() };
        d.driverStatus = s;
        return send(res, 200, mobileState(d));
    }
    if (route === 'GET driver/profile') return send(res, 200, { name: d.name, imageUrl: d.imageUrl, email: d.email, phone: d.phone });
    if (p[0] === 'devices' && p.length === 1 && (M === 'POST' || M === 'DELETE')) {
        const list = devices[d.username] = devices[d.username] || {}, t = b.DeviceToken;
        if (!t) return fail(res, 400, 'DeviceToken is required');
        if (M === 'POST') {
            list[t] = { id: list[t] ? list[t].id : crypto.randomUUID(), deviceToken: t, deviceType: b.DeviceType, deviceModel: b.DeviceModel, deviceName: b.DeviceName };
            return send(res, 200, { id: list[t].id, deviceToken: t });
        }
        if (!list[t]) return fail(res, 404, 'Device not found');
        delete list[t];
        return send(res, 200, { message: 'Device removed' });
    }
    if (route === 'GET expenses/types') return send(res, 200, db.expenseTypes);
    if (route === 'POST bookings/flag-down') {
        if (!db.tenant.flagDownEnabled) return fail(res, 403, 'Flag-down bookings are disabled');
        const lat = num(b.PickupLatitude), lng = num(b.PickupLongitude);
        if (!isFinite(lat) || !isFinite(lng)) return fail(res, 400, 'Pickup location is required');
        const dest = String(b.Destination || ''), asDirected = !!b.AsDirected;
        const stops = [{ stopSummary: 'Pickup ' + lat.toFixed(5) + ', ' + lng.toFixed(5), latitude: lat, longitude: lng }];
        if (dest && !asDirected) {
            const place = db.places.find(x => x.description.toLowerCase() === dest.toLowerCase());
            stops.push({ stopSummary: dest, latitude: place ? place.lat : 0, longitude: place ? place.lng : 0 });
        }
        const localId = String(1 + Math.max(0, ...db.bookings.map(x => Number(x.localId) || 0)));
        const nb = { // fields left out read as null
            id: crypto.randomUUID(), localId, bookedDateTime: iso(), bookingStatus: 'POB', paymentMethod: 'Cash', imageUrl: '',
            nextStop: stops[stops.length - 1].stopSummary, tenantId: db.tenant.id, asDirected, flagDown: true, signatureRequired: false,
            doesDriverHardAcknowledge: false, driverAck: true, bookingStops: stops, driverUsername: d.username, startedAt: Date.now()
        };
        db.bookings.push(nb);
        db.expenses[nb.id] = [];
        followRide(d);
        return send(res, 200, { id: nb.id });
    }
    if (p[0] !== 'bookings' || !p[1]) return fail(res, 404, 'Not found');
    const bk = db.bookings.find(x => x.id === p[1] && x.driverUsername === d.username);
    if (!bk) return fail(res, 404, 'Booking not found');
    const ex = db.expenses[bk.id] = db.expenses[bk.id] || [];

    switch (route) {
        case 'GET bookings/{id}': { // every detail key the data file uses, null when unset
            const o = Object.fromEntries(Object.keys(db.bookings[0]).map(k => [k, null]));
            return send(res, 200, Object.fromEntries(Object.entries(Object.assign(o, bk)).filter(([k]) => !HIDDEN.includes(k))));
        }
        case 'GET bookings/{id}/expenses': return send(res, 200, ex);
        case 'POST bookings/{id}/expenses': {
            const type = db.expenseTypes.find(t => t.id === String(b.ExpenseTypeId));
            const amount = num(b.Amount);
            if (!type) return fail(res, 400, 'Unknown expense type');
            if (!(amount > 0)) return fail(res, 400, 'Amount must be greater than zero');
            ex.push({ id: crypto.randomUUID(), expenseType: type.name, amount: round2(amount) });
            return send(res, 200, { message: 'Expense added' });
        }
        case 'GET bookings/{id}/can-start': {
            const opens = Date.parse(bk.bookedDateTime) - db.tenant.startWindowMinutes * 60000;
            return send(res, 200, { canStart: Date.now() >= opens && !DONE.includes(bk.bookingStatus) });
        }
        case 'PUT bookings/{id}/status': {
            const s = b.Status;
            if (!s || typeof s !== 'string') return fail(res, 400, 'Status is required');
            bk.bookingStatus = s;
            if (s === 'Completed' && !bk.jobClearDateTime) bk.jobClearDateTime = iso();
            followRide(d);
            return send(res, 200, { bookingStatus: s });
        }
        case 'POST bookings/{id}/acknowledge':
            if (bk.driverAck) return send(res, 200, { message: 'Job already acknowledged' });
            bk.driverAck = true;
            return send(res, 200, { message: 'You have Acknowledged the job' });
        case 'POST bookings/{id}/signature': {
            const data = multipartPart(req, raw, 'file');
            if (!data || !data.length) return fail(res, 400, 'No signature file');
            const name = hex(12) + '.png';
            files[name] = data;
            bk.passengerSignatureImageUrl = 'http://' + (req.headers.host || 'localhost:' + port) + '/files/' + name;
            return send(res, 200, { url: bk.passengerSignatureImageUrl });
        }
        case 'POST bookings/{id}/rating': {
            const r = b.Rating;
            if (!Number.isInteger(r) || r < 1 || r > 5) return fail(res, 400, 'Rating must be between 1 and 5');
            bk.rating = r;
            bk.ratingComment = String(b.Comment || '');
            // rating the passenger is the ride's last step
            bk.bookingStatus = 'Completed';
            if (!bk.jobClearDateTime) bk.jobClearDateTime = iso();
            followRide(d);
            return send(res, 200, { message: 'Rating saved' });
        }
        case 'POST bookings/{id}/flag-down/complete': {
            if (!bk.flagDown) return fail(res, 400, 'Not a flag-down booking');
            if (DONE.includes(bk.bookingStatus)) return fail(res, 400, 'Booking already completed');
            const lat = num(b.DropLatitude), lng = num(b.DropLongitude);
            if (!isFinite(lat) || !isFinite(lng)) return fail(res, 400, 'Drop location is required');
            const t = db.tariff, start = bk.bookingStops[0];
            const durationMinutes = Math.max(0, Math.round((Date.now() - (bk.startedAt || Date.parse(bk.bookedDateTime))) / 60000));
            const distance = round2(miles(start.latitude, start.longitude, lat, lng));
            const actualCost = round2(Math.max(t.minimumFare, t.baseFare + t.perMinute * durationMinutes + t.perMile * distance));
            Object.assign(bk, { actualCost, estimatedDistance: distance, bookingStatus: 'Completed', jobClearDateTime: iso() });
            followRide(d);
            return send(res, 200, { id: bk.id, actualCost, durationMinutes, distance });
        }
    }
    fail(res, 404, 'Not found');
}

http.createServer((req, res) => {
    const chunks = [];
    req.on('data', c => chunks.push(c));
    req.on('end', () => {
        res.on('finish', () => console.log(`${iso()} ${req.method} ${req.url} -> ${res.statusCode}`));
        const { pathname, query } = url.parse(req.url, true), raw = Buffer.concat(chunks);
        try {
            if (pathname.startsWith('/google/')) return google(res, pathname, query);
            if (req.method === 'GET' && pathname.startsWith('/files/')) {
                const f = files[pathname.slice(7)];
                return f ? send(res, 200, f, 'image/png') : fail(res, 404, 'Not found');
            }
            if (!pathname.startsWith('/api/')) return fail(res, 404, 'Not found');
            let b = {};
            if (raw.length && !/multipart/i.test(req.headers['content-type'])) {
                try { b = JSON.parse(raw) || {}; } catch (e) { return fail(res, 400, 'Invalid JSON body'); }
            }
            if (req.method === 'POST' && pathname === '/api/auth/login') return login(res, b);
            const m = /^Bearer\s+(\S+)$/i.exec(req.headers.authorization || ''), tk = m && tokens[m[1]];
            if (!tk || tk.exp <= Date.now()) return fail(res, 401, 'Unauthorized');
            api(req, res, pathname.replace(/\/+$/, ''), raw, b, db.drivers.find(x => x.username === tk.username));
        } catch (e) {
            console.error(e);
            fail(res, 500, 'Server error');
        }
    });
}).listen(port, () => console.log(`Driver app stand-in listening on http://localhost:${port}`));
